/*
 * Checks whether the server answers by sending a request to verificador.php and returns the raw
 * response text. It first builds a DOM document whose only content is an empty request root and
 * passes it to HttpComm.procesarDatosXML. It then sends an empty parameter list, using the gzip
 * variant when Taquilla.Comprimido is set.
 */
package programa;

import comun.HttpComm;
import comun.HttpParametro;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VerificarConexionServidor {

        public String verificarConexion(){
                String respuesta = null;

                try {

                        DocumentBuilderFactory	factory = null;
                        DocumentBuilder		builder = null;
                        DOMImplementation	impl = null;
                        Document		documento = null;
                        Element			nodoRequest = null;

                        factory = DocumentBuilderFactory.newInstance();
                        builder = factory.newDocumentBuilder();
                        impl = builder.getDOMImplementation();

                        // Null namespace, name and doctype create a document with no root. The
                        // request element is appended as the root just below.
                        documento = impl.createDocument(null,null,null);
                        nodoRequest = documento.createElement("request");
                        documento.appendChild(nodoRequest);

                        HttpComm.procesarDatosXML(documento);

                        Vector<HttpParametro> parametros = new Vector<HttpParametro>();

                        // Taquilla.Comprimido is a compile-time false constant, so the plain
                        // enviarHttp branch is the one that runs.
                        if(Taquilla.Comprimido){
                                respuesta = HttpComm.enviarHttpGzip("verificador.php",HttpComm.procesarDatosURL(parametros));
                        }else{
                                respuesta = HttpComm.enviarHttp("verificador.php",HttpComm.procesarDatosURL(parametros));
                        }

                }catch(Exception exp){

                }

                // Any exception is swallowed, so a null result means the request could not be
                // built or sent.
                return respuesta;
    }
}
