import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;

import javax.crypto.Cipher;

/**
 * Helper the test deployment copies to the appliance (into the fix scripts directory) and runs
 * there with the appliance's utility jar on the class path:
 *   -printVersion                  prints the appliance's version, x.y.z
 *   -generateKeys UUID DIR         makes an RSA key pair for the application UUID: the public key
 *                                  (serialized) goes to DIR/UUID_public for the workstation, the
 *                                  private key stays in DIR/UUID_private
 *   -decryptPassword UUID DIR      prints the password the workstation encrypted with that public
 *                                  key and sent as DIR/UUID_2 (a serialized byte array)
 */
public class BBPFixScriptUtils {

	public static void main(String[] args) throws Exception {
		if (args.length >= 1 && args[0].equals("-printVersion")) { //$NON-NLS-1$
			// the version of the appliance's utility jar on the class path
			System.out.println(Class.forName("com.ibm.bbp.util.os.OSUtils").getMethod("getBbpVersion").invoke(null)); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (args.length >= 3 && args[0].equals("-generateKeys")) { //$NON-NLS-1$
			File dir = new File(args[2]);
			dir.mkdirs();
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA"); //$NON-NLS-1$
			generator.initialize(2048);
			KeyPair pair = generator.generateKeyPair();
			write(new File(dir, args[1] + "_public"), pair.getPublic()); //$NON-NLS-1$
			write(new File(dir, args[1] + "_private"), pair.getPrivate()); //$NON-NLS-1$
		} else if (args.length >= 3 && args[0].equals("-decryptPassword")) { //$NON-NLS-1$
			File dir = new File(args[2]);
			PrivateKey key = (PrivateKey) read(new File(dir, args[1] + "_private")); //$NON-NLS-1$
			byte[] encrypted = (byte[]) read(new File(dir, args[1] + "_2")); //$NON-NLS-1$
			Cipher cipher = Cipher.getInstance("RSA"); //$NON-NLS-1$
			cipher.init(Cipher.DECRYPT_MODE, key);
			System.out.println(new String(cipher.doFinal(encrypted), "UTF8")); //$NON-NLS-1$
		} else {
			System.err.println("usage: BBPFixScriptUtils -printVersion | -generateKeys UUID DIR | -decryptPassword UUID DIR"); //$NON-NLS-1$
			System.exit(1);
		}
	}

	private static void write(File file, Object object) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	private static Object read(File file) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
