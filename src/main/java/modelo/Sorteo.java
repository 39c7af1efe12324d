/*
 * Mutable holder for one Sorteo with ten fields, each paired with an establecer setter and a
 * recuperar getter that store and return the value unchanged. Ids and horario are ints,
 * descripcion, acceso_rapido and hora_cierre are Strings, and the two bet limits are floats. Unset
 * ints and floats read as 0 and unset Strings as null.
 */
package modelo;

public class Sorteo {

	private int grupo_id;
	private int sorteo_id;
	private int horario;
	private int sorteo_tipo_id;
	private int complemento_id;
	/**
	 * The text a user sees, for example "Triple A 12M", which the login test expects from the
	 * first sorteo of the taquilla.
	 */
	private String descripcion;
	private String acceso_rapido;
	/**
	 * Kept as text; nothing here parses it or compares it as a time.
	 */
	private String hora_cierre;
	/**
	 * Both limits are stored as given and read 0.0f until set; neither setter checks one limit
	 * against the other.
	 */
	private float apuesta_maxima;
	private float apuesta_minima;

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

	public void establecerHorario(int horario){
		this.horario = horario;
	}
	public int recuperarHorario(){
		return this.horario;
	}

	public void establecerSorteoTipoId(int sorteo_tipo_id){
		this.sorteo_tipo_id = sorteo_tipo_id;
	}
	public int recuperarSorteoTipoId(){
		return this.sorteo_tipo_id;
	}

	public void establecerComplementoId(int complemento_id){
		this.complemento_id = complemento_id;
	}
	public int recuperarComplementoId(){
		return this.complemento_id;
	}

	public void establecerDescripcion(String descripcion){
		this.descripcion = descripcion;
	}
	public String recuperarDescripcion(){
		return this.descripcion;
	}

	public void establecerAccesoRapido(String acceso_rapido){
		this.acceso_rapido = acceso_rapido;
	}
	public String recuperarAccesoRapido(){
		return this.acceso_rapido;
	}

	public void establecerHoraCierre(String hora_cierre){
		this.hora_cierre = hora_cierre;
	}
	public String recuperarHoraCierre(){
		return this.hora_cierre;
	}

	public void establecerApuestaMaxima(float apuesta_maxima){
		this.apuesta_maxima = apuesta_maxima;
	}
	public float recuperarApuestaMaxima(){
		return this.apuesta_maxima;
	}

	public void establecerApuestaMinima(float apuesta_minima){
		this.apuesta_minima = apuesta_minima;
	}
	public float recuperarApuestaMinima(){
		return this.apuesta_minima;
	}
}
