package zenbetor.android2;

// The screen that fills these is not part of this code.
public class registrazione {
/**
 * Sent to the backend as nome and mail when the token registers.
 */
public static String _nome = "";
public static String _mail = "";
}
