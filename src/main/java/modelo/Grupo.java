/*
 * Mutable holder for one Grupo: an int id and a descripcion, stored and returned unchanged.
 */
package modelo;

public class Grupo {

	private int grupo_id;
	private String descripcion;

	public void establecerGrupoId(int grupo_id){
		this.grupo_id = grupo_id;
	}
	public int recuperarGrupoId(){
		return this.grupo_id;
	}

	public void establecerDescripcion(String descripcion){
		this.descripcion = descripcion;
	}
	public String recuperarDescripcion(){
		return this.descripcion;
	}
}
