package br.com.belrenex.taxi.drivermachine.obj;

import br.com.belrenex.taxi.drivermachine.obj.json.ValidationErrors;

import java.io.Serializable;

/**
 * Base response with a success flag, plain error messages and per-field validation errors.
 */
public class DefaultObj implements Serializable {
	private static final long serialVersionUID = 3951621082754628110L;

	private boolean success;
	private String[] errors;
	private ValidationErrors[] validationErrors;

	
	/**
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}
	/**
	 * @param success the success to set
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}
	/**
	 * @return the errors
	 */
	public String[] getErros() {
		return errors;
	}
	/**
	 * @param errors the errors to set
	 */
	public void setErros(String[] errors) {
		this.errors = errors;
	}
	/**
	 * @return the validationErrors
	 */
	public ValidationErrors[] getValidationErrors() {
		return validationErrors;
	}
	/**
	 * @param validationErrors the validationErrors to set
	 */
	public void setValidationErrors(ValidationErrors[] validationErrors) {
		this.validationErrors = validationErrors;
	}
	
	/**
	 * Returns the first matching field's message, ignoring case, or null when there are no
	 * validation errors, the field is null or nothing matches.
	 */
	public String getError(String field){
		if(this.validationErrors == null || validationErrors.length == 0 || field == null)return null;
		for (int i = 0; i < this.validationErrors.length; i++) {
			// An entry with a null field never matches, because equalsIgnoreCase returns false for
			// null.
			if(field.equalsIgnoreCase(validationErrors[i].getField())) return validationErrors[i].getMessage();
		}
		return null;
	}
}
