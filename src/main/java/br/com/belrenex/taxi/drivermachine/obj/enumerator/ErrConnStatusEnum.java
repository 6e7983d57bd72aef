/*
 * Two connection-error kinds, each carrying an Integer code (1 or 2) that getErrConnType returns.
 */
package br.com.belrenex.taxi.drivermachine.obj.enumerator;

public enum ErrConnStatusEnum {

    SAME_STATUS(1),
    DIFF_STATUS(2);


    private Integer tpErr;

    private ErrConnStatusEnum(Integer tpErr) {
        this.tpErr = tpErr;
    }

    public Integer getErrConnType() {
        return tpErr;
    }
}
