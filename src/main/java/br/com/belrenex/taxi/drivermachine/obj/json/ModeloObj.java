/*
 * Subclass of DefaultObj that adds no fields of its own.
 */
package br.com.belrenex.taxi.drivermachine.obj.json;

import br.com.belrenex.taxi.drivermachine.obj.DefaultObj;

public class ModeloObj extends DefaultObj {

	private static final long serialVersionUID = -2439796725471313725L;
}
