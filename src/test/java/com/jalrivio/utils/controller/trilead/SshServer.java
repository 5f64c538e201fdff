package com.jalrivio.utils.controller.trilead;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.cipher.Cipher;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.mac.Mac;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.command.CommandFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * One in-process SSH server for the SSH tests, on 127.0.0.1, offering the blowfish cipher and the
 * old algorithms that trilead knows. User tester logs in with password secret or with KEY. A
 * second server offers only aes128-ctr and takes the password "other".
 */
final class SshServer {

    static final String USER = "tester";
    static final String PASS = "secret";
    static final String OTHER_PASS = "other";

    private static org.apache.sshd.server.SshServer sshd;
    private static org.apache.sshd.server.SshServer aesSshd;
    private static Path root;
    private static String privateKeyPem;

    private SshServer() {
    }

    static synchronized int port() throws Exception {
        if (sshd == null) {
            Path dir = Files.createTempDirectory("sshd");
            root = Files.createDirectories(dir.resolve("root"));
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            KeyPair userKey = gen.generateKeyPair();
            // trilead reads PKCS#1 PEM: the RSA key inside the PKCS#8 encoding, after its 26-byte header
            byte[] pkcs8 = userKey.getPrivate().getEncoded();
            privateKeyPem = "-----BEGIN RSA PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(Arrays.copyOfRange(pkcs8, 26, pkcs8.length))
                + "\n-----END RSA PRIVATE KEY-----\n";

            sshd = server(dir, BuiltinCiphers.blowfishcbc, PASS);
            sshd.setPublickeyAuthenticator((u, key, s) -> USER.equals(u) && KeyUtils.compareKeys(key, userKey.getPublic()));
            CommandFactory exec = (ch, cmd) -> new ProcessShellFactory(cmd, "/bin/sh", "-c", cmd).createShell(ch);
            sshd.setCommandFactory(new ScpCommandFactory.Builder().withDelegate(exec).build());
            sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory.Builder().build()));
            sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
            sshd.setShellFactory(new ProcessShellFactory("exec /bin/sh -i 2>&1", "/bin/sh", "-c", "exec /bin/sh -i 2>&1"));
            sshd.start();
        }
        return sshd.getPort();
    }

    private static org.apache.sshd.server.SshServer server(Path dir, NamedFactory<Cipher> cipher, String password) {
        org.apache.sshd.server.SshServer server = org.apache.sshd.server.SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey.ser"));
        keys.setAlgorithm("RSA");
        keys.setKeySize(2048);
        server.setKeyPairProvider(keys);
        server.setCipherFactories(List.of(cipher));
        server.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
            List.of(BuiltinDHFactories.dhgex, BuiltinDHFactories.dhg14, BuiltinDHFactories.dhg1), ServerBuilder.DH2KEX));
        server.setSignatureFactories(List.<NamedFactory<Signature>>of(BuiltinSignatures.rsa, BuiltinSignatures.dsa));
        server.setMacFactories(List.<NamedFactory<Mac>>of(BuiltinMacs.hmacsha1, BuiltinMacs.hmacmd5, BuiltinMacs.hmacsha196, BuiltinMacs.hmacmd596));
        server.setPasswordAuthenticator((u, p, s) -> USER.equals(u) && password.equals(p));
        return server;
    }

    /** The port of the server that offers only aes128-ctr and takes OTHER_PASS. */
    static synchronized int aesPort() throws Exception {
        if (aesSshd == null) {
            aesSshd = server(Files.createTempDirectory("sshd"), BuiltinCiphers.aes128ctr, OTHER_PASS);
            aesSshd.setCommandFactory((ch, cmd) -> new ProcessShellFactory(cmd, "/bin/sh", "-c", cmd).createShell(ch));
            aesSshd.start();
        }
        return aesSshd.getPort();
    }

    /** The folder that the server shows as / over SFTP and SCP. */
    static Path root() throws Exception {
        port();
        return root;
    }

    /** The PEM text of tester's private key. */
    static String privateKey() throws Exception {
        port();
        return privateKeyPem;
    }
}
