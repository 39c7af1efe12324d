/*
 * Keeps a local CSV file of printed ticket numbers at Taquilla.CSV_RUTA_BD. Each write opens the
 * file in append mode, writes and closes it. A read clears the shared tickets vector and refills
 * it from the first column of every row.
 */
package programa;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class CSVManager {
	
	CSVWriter writer;
	CSVReader reader;
	String archCSV = Taquilla.CSV_RUTA_BD;
	public Vector<String> tickets = new Vector<>();
	
	public void initWriter() throws IOException {
		// The true flag opens the FileWriter in append mode, so the file is created if missing and
		// existing rows are kept.
		writer = new CSVWriter(new FileWriter(archCSV, true));
	}
	
	public void initReader() throws IOException {
		reader = new CSVReader(new FileReader(archCSV));
	}
	
	public void crearArchivoCSV() {
		try {
			initWriter();
			// Opening and closing a writer with nothing written only ensures the file exists.
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void guardarTicketCorrelativo(String ticket_correlativo) {
		String cadena = ticket_correlativo;
		// Each digit is swapped for a fixed symbol, so "120" is stored as "-(%". No symbol is a
		// digit, so later replace calls never touch earlier output.
		String cadenaNueva = cadena.replace("1", "-").replace("2", "(").replace("3", "*").replace("4", "?").replace("5", "@").replace("6", "=").replace("7", ";").replace("8", "&").replace("9", "_").replace("0", "%");
		String[] save = {cadenaNueva};
				
		try {
			initWriter();
			writer.writeNext(save);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Vector<String> obtenerTicketsImpresos() {
		// Clearing first means repeated calls never pile up duplicates. The same vector instance
		// is returned each time.
		tickets.removeAllElements();
		try {
			initReader();
			List<String[]> records = reader.readAll();
			reader.close();
	        for(String[] record : records) {
	        	// Only the first field of each row is kept, matching the single-field rows written
	        	// by guardarTicketCorrelativo.
	        	tickets.add(record[0]);
	        }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tickets;
	}
	
}
