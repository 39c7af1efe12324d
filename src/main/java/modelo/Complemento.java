/*
 * Mutable holder for one Complemento: its own id, a complemento tipo id and a descripcion, each
 * stored and returned as given, with ids at 0 and descripcion null until set.
 */
package modelo;

public class Complemento {

	private int complemento_id;
	private int complemento_tipo_id;
	private String descripcion;

	public void establecerComplementoId(int complemento_id){
		this.complemento_id = complemento_id;
	}
	public int recuperarComplementoId(){
		return this.complemento_id;
	}

	public void establecerComplementoTipoId(int complemento_tipo_id){
		this.complemento_tipo_id = complemento_tipo_id;
	}
	public int recuperarComplementoTipoId(){
		return this.complemento_tipo_id;
	}

	public void establecerDescripcion(String descripcion){
		this.descripcion = descripcion;
	}
	public String recuperarDescripcion(){
		return this.descripcion;
	}
}
