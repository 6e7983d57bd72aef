/*
 * Serializable holder of the push registration state: whether the server registration succeeded,
 * when it was last attempted, and the token. GCMConfiguration sets the flag and the timestamp, and
 * on unregistration it resets the token to an empty string.
 */
package br.com.belrenex.taxi.drivermachine.obj;

import java.io.Serializable;
import java.util.Date;

public class RegistroServidorObj implements Serializable {

	private static final long serialVersionUID = 5364439555481864375L;
	private boolean GCMRegistroServidorOk;
	private Date ultimaTentativa;
	private String token;
	
	public boolean isGCMRegistroServidorOk() {
		return GCMRegistroServidorOk;
	}
	public void setGCMRegistroServidorOk(boolean gCMRegistroServidorOk) {
		GCMRegistroServidorOk = gCMRegistroServidorOk;
	}
	public Date getUltimaTentativa() {
		return ultimaTentativa;
	}
	public void setUltimaTentativa(Date ultimaTentativa) {
		this.ultimaTentativa = ultimaTentativa;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getToken() {
		return this.token;
	}
	
	
}
