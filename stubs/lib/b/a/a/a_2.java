// Stand-in for the encryption library that SplashScreen uses (outside code that no registry
// serves). It decrypts nothing: the server address comes from the "server.url" system property,
// which points at the local stand-in server (for example http://127.0.0.1:PORT/).
package b.a.a;

public class a_2 {

    private a_2() {
    }

    /**
     * Builds the cipher. The stand-in keeps none of the key material.
     */
    public static a_2 a(String passphrase, String salt, byte[] iv) {
        return new a_2();
    }

    /**
     * Ignores the stored value and answers the "server.url" system property, or null when it is
     * unset.
     */
    public String c(String storedValue) {
        return System.getProperty("server.url");
    }
}
