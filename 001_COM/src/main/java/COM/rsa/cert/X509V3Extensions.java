package COM.rsa.cert;

import java.io.Serializable;
import java.util.Vector;

/**
 * <p>X509V3Extensions holds the extensions of a certificate, in the order
 * they were decoded.</p>
 *
 */

public class X509V3Extensions implements Serializable {

    private Vector extensions = new Vector();

    void addExtension(X509V3Extension ext) {
        extensions.addElement(ext);
    }

    /**
     * Returns the first extension of the given type (for example
     * <code>X509V3Extension.KEY_USAGE</code>), or null when there is none.
     */
    public X509V3Extension getExtensionByType(int type) {
        for (int i = 0; i < extensions.size(); i++) {
            X509V3Extension ext = (X509V3Extension) extensions.elementAt(i);
            if (ext.getExtensionType() == type) return ext;
        }
        return null;
    }
}
