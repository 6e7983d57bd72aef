/*
 * Driver account states, each with a one-letter code; getEnumData turns a stored code back into
 * its constant.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

public enum StatusTaxistaEnum {
	ATIVO("A"),
	REJEITADO("R"),
	INATIVO("I"),
	SUSPENSO("S"),
	AGUARDANDO_ATIVACAO("G");

    private String status;
    
    StatusTaxistaEnum(String status) {
		this.status = status;
	}
    
    public String getData() {
		return status;
	}

    /**
     * Each code is tried in turn with an exact, case-sensitive match, so "A" gives ATIVO. "a",
     * null or any unlisted letter returns null, and callers must handle that.
     */
    public static StatusTaxistaEnum getEnumData(String statusTaxista) {
        if (StatusTaxistaEnum.ATIVO.getData().equals(statusTaxista)) {
            return StatusTaxistaEnum.ATIVO;
        } else if (StatusTaxistaEnum.REJEITADO.getData().equals(statusTaxista)) {
            return StatusTaxistaEnum.REJEITADO;
        } else if (StatusTaxistaEnum.INATIVO.getData().equals(statusTaxista)) {
            return StatusTaxistaEnum.INATIVO;
        } else if (StatusTaxistaEnum.SUSPENSO.getData().equals(statusTaxista)) {
            return StatusTaxistaEnum.SUSPENSO;
        } else if (StatusTaxistaEnum.AGUARDANDO_ATIVACAO.getData().equals(statusTaxista)) {
            return StatusTaxistaEnum.AGUARDANDO_ATIVACAO;
        }
        return null;
    }
}
