/*
 * Holds the app-specific C2D_MESSAGE permission name as a constant for code to reference.
 */
package br.com.belrenex.taxi.drivermachine;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "br.com.belrenex.taxi.drivermachine.permission.C2D_MESSAGE";
    }
}
