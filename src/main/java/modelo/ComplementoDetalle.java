/*
 * Mutable holder for one ComplementoDetalle row: the complemento id it carries, its own detalle
 * id, a long and a short descripcion and a numero, each stored and returned unchanged by its
 * establecer and recuperar pair.
 */
package modelo;

public class ComplementoDetalle {

	private int complemento_id;
	private int complemento_detalle_id;
	private String descripcion;
	private String descripcion_corta;
	/**
	 * Held as text like Apuesta's numero, so leading zeros survive; it is null until
	 * establecerNumero is called.
	 */
	private String numero;

	public void establecerComplementoId(int complemento_id){
		this.complemento_id = complemento_id;
	}
	public int recuperarComplementoId(){
		return this.complemento_id;
	}

	public void establecerComplementoDetalleId(int complemento_detalle_id){
		this.complemento_detalle_id = complemento_detalle_id;
	}
	public int recuperarComplementoDetalleId(){
		return this.complemento_detalle_id;
	}

	public void establecerDescripcion(String descripcion){
		this.descripcion = descripcion;
	}
	public String recuperarDescripcion(){
		return this.descripcion;
	}

	public void establecerDescripcionCorta(String descripcion_corta){
		this.descripcion_corta = descripcion_corta;
	}
	public String recuperarDescripcionCorta(){
		return this.descripcion_corta;
	}

	public void establecerNumero(String numero){
		this.numero = numero;
	}
	public String recuperarNumero(){
		return this.numero;
	}
}
