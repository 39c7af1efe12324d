/*
 * Mutable holder for one Apuesta: a grupo id, a sorteo id, the numero played and the monto, each
 * stored and returned unchanged by paired establecer and recuperar methods.
 */
package modelo;

public class Apuesta {

	private int grupo_id;
	private int sorteo_id;
	/**
	 * Kept as a String, so a value such as 023 keeps its leading zero; it stays null until set.
	 */
	private String numero;
	private float monto;

	public void establecerGrupoId(int grupo_id){
		this.grupo_id = grupo_id;
	}
	public int recuperarGrupoId(){
		return this.grupo_id;
	}

	public void establecerSorteoId(int sorteo_id){
		this.sorteo_id = sorteo_id;
	}
	public int recuperarSorteoId(){
		return this.sorteo_id;
	}

	public void establecerNumero(String numero){
		this.numero = numero;
	}
	public String recuperarNumero(){
		return this.numero;
	}

	public void establecerMonto(float monto){
		this.monto = monto;
	}
	public float recuperarMonto(){
		return this.monto;
	}
}
