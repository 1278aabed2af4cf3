package com.calvitro.commons.security.impl;

import com.calvitro.commons.security.HybrisSignatureException;
import com.calvitro.commons.security.util.KeyStoreUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.PBEKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;

/**
 * Hybris key store is a base class that allows for the storage of API keys for multiple tenants.
 * Each key must be stored with a unique alias name. This implementation is based on the {@link javax.crypto.SecretKey}
 */
public class HybrisKeyStore implements InitializingBean
{
    private static final Logger LOG = LoggerFactory.getLogger(HybrisKeyStore.class);

    /**
     * The path to keystore must be read from the properties file.
     * This is the path to the keystore database file.
     */
    @Value("${hybris.security.keystore.path}")
    private String pathToKeyStore;

    /**
     * This is the password to the keystore. The property is read from the properties file.
     * Every time there is an attempt to access the keystore the password must be provided.
     */
    @Value("${hybris.security.keystore.password}")
    private String keyStorePassword;

    /**
     * Java key store instance.
     * The instance is created in {@link #afterPropertiesSet()}.
     */
    private KeyStore keyStore;

    /**
     * {@inheritDoc}
     */
    @Override
    public void afterPropertiesSet() throws HybrisSignatureException
    {
        try
        {
            // JCEKS is used because, unlike JKS, it can hold SecretKeyEntry values. The instance
            // is created but not loaded, so a load method must run before any get, add, remove,
            // store or alias call, or those calls fail with KeyStoreException.
            keyStore = KeyStore.getInstance("JCEKS");
        }
        catch (KeyStoreException e)
        {
            throw new HybrisSignatureException("Cannot get key store instance ", e);
        }
    }

    /**
     * Get the api key from key store for specified tenant
     * @param alias the tenant
     * @param password to the api key
     * @return the api key
     * @throws HybrisSignatureException
     */
    public char[] getKey(final String alias, final String password) throws HybrisSignatureException
    {
        KeyStore.SecretKeyEntry ske = getSecretKey(alias, password);

        PBEKeySpec keySpec;
        try
        {
            // The stored secret is a PBE key whose password chars are the API key text given to
            // addKey.
            keySpec = KeyStoreUtil.getKeySpec(ske.getSecretKey());
        }
        catch (InvalidKeySpecException e)
        {
            throw new HybrisSignatureException("Exception occurred while tyring to get secret key from key store.", e);
        }

        return keySpec.getPassword();
    }

    protected KeyStore.SecretKeyEntry getSecretKey(final String alias, final String password) throws HybrisSignatureException
    {
        KeyStore.SecretKeyEntry ske;
        try
        {
            // getEntry returns null for an unknown alias. An entry of another type under the alias
            // fails this cast with ClassCastException, which is not wrapped. A wrong password
            // surfaces as UnrecoverableEntryException.
            ske = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, KeyStoreUtil.password(password));
        }
        catch (NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException e)
        {
            throw new HybrisSignatureException("Exception occurred while tyring to get secret key from key store.", e);
        }

        // A missing alias becomes a checked error here, so callers never receive a null entry.
        if (ske == null)
        {
            throw new HybrisSignatureException("There is no api key for tenant: " + alias);
        }
        return ske;
    }

    /**
     * Add a key to the key store. Each key must have a unique alias name.
     * @param alias the unique name
     * @param password to the key
     * @param key to be stored
     * @throws HybrisSignatureException
     */
    public void addKey(final String alias, final String password, final String key) throws HybrisSignatureException
    {
        SecretKey generatedSecret;
        try
        {
            generatedSecret = KeyStoreUtil.generateSecret(key);
        }
        catch (InvalidKeySpecException e)
        {
            throw new HybrisSignatureException("Exception occurred while trying to create secret key from api key.", e);
        }

        // If generateSecret yields null, nothing is stored and no error is raised.
        if (generatedSecret != null)
        {
            try
            {
                KeyStore.PasswordProtection protParam = KeyStoreUtil.passwordProtection(password);
                KeyStore.SecretKeyEntry entry = KeyStoreUtil.generateSecretEntry(generatedSecret);
                // setEntry overrides any entry already under this alias. The change stays in
                // memory until storeKeysInKeyStore writes the file.
                keyStore.setEntry(alias, entry, protParam);
            }
            catch (KeyStoreException e)
            {
                throw new HybrisSignatureException("Unhandled exception occurred while setting entry in key store.", e);
            }
        }
    }

    /**
     * Remove key or keystore entry by alias name
     * @param aliasName the unique name to identify the key or keystore entry
     * @throws HybrisSignatureException
     */
    public void removeKey(final String aliasName) throws HybrisSignatureException
    {
        try
        {
            // This removes the entry in memory only; the file keeps it until the store is saved.
            keyStore.deleteEntry(aliasName);
        }
        catch (KeyStoreException e)
        {
            throw new HybrisSignatureException("Exception while removing key from key store.", e);
        }
    }

    /**
     * Store keys in key store
     * @throws HybrisSignatureException
     */
    public void storeKeysInKeyStore() throws HybrisSignatureException
    {
        // The stream is closed even if storing fails. I/O errors from opening or closing are
        // rethrown unchecked as KeyStoreAccessError.
        try (OutputStream fout = KeyStoreUtil.output(pathToKeyStore))
        {
            storeKeysInKeyStore(fout);
        }
        catch (IOException e)
        {
            throw new KeyStoreAccessError("Cannot save keys in key store " + pathToKeyStore, e);
        }
    }

    /**
     * Store keys in key store to <code>OutputStream</code>
     * @param outputStream to which key store entries should be stored
     * @throws HybrisSignatureException
     */
    public void storeKeysInKeyStore(OutputStream outputStream) throws HybrisSignatureException
    {
        try
        {
            // The keystore password protects the file as a whole. Each entry also has the password
            // given to addKey.
            keyStore.store(outputStream, keyStorePassword.toCharArray());
        }
        catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e)
        {
            throw new KeyStoreAccessError("Cannot save keys in key store", e);
        }
    }

    /**
     * Load keys from key store file specified by the key store path
     * @throws HybrisSignatureException
     */
    public void loadKeysFromKeyStoreFile() throws HybrisSignatureException
    {
        // The inner method turns its own read failures into KeyStoreAccessError. Only I/O errors
        // from opening or closing the stream reach this catch, and they fall back to an empty
        // store.
        try (InputStream fis = KeyStoreUtil.inputStream(pathToKeyStore))
        {
            loadKeysFromKeyStoreFile(fis);
        }
        catch (IOException ex)
        {
            LOG.warn("Keystore file does not exist. Creating new one " + pathToKeyStore);
            try
            {
                // A null stream initialises an empty keystore with this password, discarding any
                // entries held in memory.
                keyStore.load(null, keyStorePassword.toCharArray());
            }
            catch (NoSuchAlgorithmException | CertificateException | IOException e )
            {
                throw new KeyStoreAccessError("Exception occurred while trying to create key store.", e);
            }
        }
    }

    /**
     * Load keys from key store
     * @param inputStream from which key store entries should be loaded
     * @throws HybrisSignatureException
     */
    public void loadKeysFromKeyStoreFile(InputStream inputStream) throws HybrisSignatureException
    {
        // The existence check uses pathToKeyStore, not the given stream. When that path is
        // missing, the stream is ignored and an empty store is created.
        if (KeyStoreUtil.keyStoreExists(pathToKeyStore))
        {
            try
            {
                // load replaces every entry currently held in memory with the contents of the
                // stream.
                keyStore.load(inputStream, keyStorePassword.toCharArray());
            }
            catch (CertificateException | NoSuchAlgorithmException | IOException e)
            {
                throw new KeyStoreAccessError("Exception occurred while trying load key store " + pathToKeyStore, e);
            }
        }
        else
        {
            LOG.warn("Keystore file does not exist. Creating new one " + pathToKeyStore);
            try
            {
                keyStore.load(null, keyStorePassword.toCharArray());
            }
            catch (NoSuchAlgorithmException | CertificateException | IOException e )
            {
                throw new KeyStoreAccessError("Exception occurred while trying to create key store.", e);
            }
        }
    }

    /**
     * @return a list of the aliases of all keystore entries.
     * @throws HybrisSignatureException
     */
    public List<String> getKeyStoreAliases() throws HybrisSignatureException
    {
        List<String> aliasNameList = new ArrayList<>();
        Enumeration<String> aliases;
        try
        {
            aliases = keyStore.aliases();
        }
        catch (KeyStoreException e )
        {
            throw new KeyStoreAccessError("Exception occurred while getting aliases from key store.", e);
        }
        // The result is always a list, empty when there are no aliases.
        if (aliases != null)
        {
            while (aliases.hasMoreElements())
            {
                aliasNameList.add(aliases.nextElement());
            }
        }
        return aliasNameList;
    }

    /**
     * @return the path to the key store.
     */
    public String getPathToKeyStore()
    {
        return pathToKeyStore;
    }

    /**
     * Set the path to key store.
     * @param pathToKeyStore to the key store
     */
    public void setPathToKeyStore(String pathToKeyStore)
    {
        this.pathToKeyStore = pathToKeyStore;
    }

    /**
     * Set the password to key store.
     * @param keyStorePassword to the key store
     */
    public void setKeyStorePassword(String keyStorePassword)
    {
        this.keyStorePassword = keyStorePassword;
    }

    /**
     * @return the password to access the key store
     */
    public String getKeyStorePassword()
    {
        return keyStorePassword;
    }

    protected KeyStore getKeyStore()
    {
        return keyStore;
    }
}
