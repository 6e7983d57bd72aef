/*
 * Carries the cancellation reasons in the response array. Each reason keeps one text per language,
 * and getMotivoCorreto asks Util.getMessageFromIdioma to choose which one to return.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;
import br.com.belrenex.taxi.drivermachine.util.Util;

public class MotivoCancelamentoObj extends DefaultObj {

	private static final long serialVersionUID = -3916043684554068482L;
	private MotivoCancelamentoJson[] response;

	/**
	 * Inner, non-static class, so each instance is tied to an enclosing MotivoCancelamentoObj.
	 */
	public class MotivoCancelamentoJson {
		private String id;
		private String motivo;
		private String motivo_en;
		private String motivo_es;

		public String getMotivoCorreto() {
			return Util.getMessageFromIdioma(motivo, motivo_en, motivo_es);
		}

		/**
		 * Copies each field into a new object that shares the same enclosing instance and the same
		 * string references. Sharing is harmless because strings are immutable.
		 */
		public MotivoCancelamentoJson copy() {
			MotivoCancelamentoJson obj = new MotivoCancelamentoJson();
			obj.id = id;
			obj.motivo = motivo;
			obj.motivo_en = motivo_en;
			obj.motivo_es = motivo_es;
			return obj;
		}

		/**
		 * Returns the language-chosen reason, so anything that renders this object through
		 * toString shows that text.
		 */
		@Override
		public String toString() {
			return getMotivoCorreto();
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getMotivo() {
			return motivo;
		}

		public void setMotivo(String motivo) {
			this.motivo = motivo;
		}

		public String getMotivo_en() {
			return motivo_en;
		}

		public void setMotivo_en(String motivo_en) {
			this.motivo_en = motivo_en;
		}

		public String getMotivo_es() {
			return motivo_es;
		}

		public void setMotivo_es(String motivo_es) {
			this.motivo_es = motivo_es;
		}
	}

	public MotivoCancelamentoJson[] getResponse() {
		return response;
	}
}
