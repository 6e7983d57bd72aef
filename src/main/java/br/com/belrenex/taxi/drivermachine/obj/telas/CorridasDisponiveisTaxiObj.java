/*
 * Tracks which rides the driver has already seen, so callers can tell new entries from repeats
 * between updates. A single lazily created instance holds the ids of the available rides and the
 * last hash of the pending and scheduled lists. A static list holds the pending ride ids that were
 * already alerted. Each add method compares its input with what the previous call stored, replaces
 * the stored value and records the outcome in the matching nova* flag.
 */
package br.com.belrenex.taxi.drivermachine.obj.telas;

import br.com.belrenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;

import java.io.Serializable;
import java.util.ArrayList;

public class CorridasDisponiveisTaxiObj implements Serializable {

	private static final long serialVersionUID = -7504958629926300161L;

	private static CorridasDisponiveisTaxiObj instance;

	/**
	 * Static, but it is created only in getInstance, so alertaPendente and trocaPendentes need
	 * getInstance to have run first.
	 */
	private static ArrayList<Integer> pendentesAlertadas;

	private CorridasDisponiveisObj.CorridaJson[] corridasJson;
	private Boolean novaCorridaDisponivel;
	private Boolean novaCorridaPendente;
	private Boolean novaCorridaProgramada;
	private String corridasPendentes;
	private String corridasProgramadas;

	private ArrayList<String> listaHashDisponivel;
	private String ultHashPendente;
	private String ultHashProgramada;

	public void apagar() {
		setCorridasJson(null);
	}

	/**
	 * The hash list and the empty last hashes are set only here; an object made directly with new
	 * has listaHashDisponivel null.
	 */
	public synchronized static CorridasDisponiveisTaxiObj getInstance() {
		if (instance == null) {
			instance = new CorridasDisponiveisTaxiObj();
			instance.listaHashDisponivel = new ArrayList<String>();
			instance.ultHashPendente = "";
			instance.ultHashProgramada = "";
			pendentesAlertadas = new ArrayList<Integer>();
		}
		return instance;
	}

	/**
	 * Returns true when the hash differs from the previous one; for example, "abc" then "abc"
	 * returns true then false. A first hash that is null or empty returns false because it matches
	 * the initial "".
	 */
	public boolean addCorridaPendente(String hash) {
		if (hash == null)
			hash = "";
		novaCorridaPendente = !ultHashPendente.equals(hash);
		ultHashPendente = hash;
		return novaCorridaPendente;
	}

	/**
	 * True when the id was not among those passed to the most recent trocaPendentes.
	 */
	public boolean alertaPendente(int idChamada) {
		return !pendentesAlertadas.contains(idChamada);
	}

	/**
	 * Replaces the alerted set with the given ids rather than merging them into it.
	 */
	public void trocaPendentes(int[] corridasPendentes) {
		pendentesAlertadas.clear();
		for (int i = 0; i < corridasPendentes.length; i++) {
			pendentesAlertadas.add(corridasPendentes[i]);
		}
	}

	public boolean addCorridaProgramada(String hash) {
		if (hash == null)
			hash = "";
		novaCorridaProgramada = !ultHashProgramada.equals(hash);
		ultHashProgramada = hash;
		return novaCorridaProgramada;
	}

	/**
	 * Returns the ids not seen before, in batch order, and drops stored ids that are absent from
	 * the batch. For example, stored [a,b] with batch [b,c] returns [c] and stores [b,c]. A null
	 * batch clears the stored list, returns an empty list and sets the flag false.
	 */
	public ArrayList<String> addCorridaDisponivel(CorridasDisponiveisObj.CorridaJson[] jsonJobs) {

		ArrayList<String> ids = new ArrayList<String>();
		boolean nova = false;
		if (jsonJobs != null) {

			for (CorridasDisponiveisObj.CorridaJson corridaJson : jsonJobs) {

				if (!listaHashDisponivel.contains(corridaJson.getId())) {
					// ArrayList.add returns true, so nova turns true at the first unseen id and
					// stays true for the rest of the batch.
					nova = listaHashDisponivel.add(corridaJson.getId());
					if (nova) {
						ids.add(corridaJson.getId());
					}
				}
			}

			// Keeps the stored order and retains only the ids still present in this batch.
			ArrayList<String> novaListaHash = new ArrayList<String>();
			for (String hash : listaHashDisponivel) {
				for (CorridasDisponiveisObj.CorridaJson corridaJson : jsonJobs) {
					if (hash.equals(corridaJson.getId())) {
						novaListaHash.add(corridaJson.getId());
						break;
					}
				}

			}
			listaHashDisponivel = novaListaHash;
		} else {
			listaHashDisponivel.clear();
		}
		novaCorridaDisponivel = nova;
		return ids;
	}

	public CorridasDisponiveisObj.CorridaJson[] getCorridasJson() {
		return corridasJson;
	}

	public void setCorridasJson(CorridasDisponiveisObj.CorridaJson[] corridasJson) {
		this.corridasJson = corridasJson;
	}

	public String getCorridasPendentes() {
		return corridasPendentes;
	}

	public void setCorridasPendentes(String corridasPendentes) {
		this.corridasPendentes = corridasPendentes;
	}

	public String getCorridasProgramadas() {
		return corridasProgramadas;
	}

	public void setCorridasProgramadas(String corridasProgramadas) {
		this.corridasProgramadas = corridasProgramadas;
	}

	public Boolean getNovaCorridaPendente() {
		return novaCorridaPendente;
	}

	public void setNovaCorridaPendente(Boolean novaCorridaPendente) {
		this.novaCorridaPendente = novaCorridaPendente;
	}

	public Boolean getNovaCorridaProgramada() {
		return novaCorridaProgramada;
	}

	public void setNovaCorridaProgramada(Boolean novaCorridaProgramada) {
		this.novaCorridaProgramada = novaCorridaProgramada;
	}

	public Boolean getNovaCorridaDisponivel() {
		return novaCorridaDisponivel;
	}

	public void setNovaCorridaDisponivel(Boolean novaCorridaDisponivel) {
		this.novaCorridaDisponivel = novaCorridaDisponivel;
	}

}
