/*
 * Extends the commons HttpClient so that each overridden executeMethod signs the request with a
 * tenant's API key before sending it and checks the response signature afterwards. The tenant is
 * read from the X-tenantId header, on the request for signing and on the response for verifying,
 * and the key comes from the injected ApiKeyProvider. Signing adds X-Timestamp if it is absent,
 * then adds X-Signature computed over the method name, URI, request headers and request entity.
 * Verification builds a signature over the method name, URI, response headers and an empty entity,
 * and passes it to HybrisSignatureUtil.verifyResponse with the response's X-Signature. Key arrays
 * are overwritten with spaces after use, and signing or verification failures surface as the
 * unchecked UnauthorizedCallException.
 */
package com.calvitro.commons.security.impl;

import com.calvitro.commons.security.ApiKeyProvider;
import com.calvitro.commons.security.HybrisSignature;
import com.calvitro.commons.security.HybrisSignatureException;
import com.calvitro.commons.security.UnauthorizedCallException;
import com.calvitro.commons.security.util.ConversionUtil;
import com.calvitro.commons.security.util.HttpUtil;
import com.calvitro.commons.security.util.HybrisSignatureUtil;
import com.calvitro.commons.security.util.TimestampHeaderUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Security aware <code>HttpClient</code> that signs the request before sending it to the server and also verifies the response
 */
public class SecurityAwareHttpClient extends HttpClient
{
    private static final Logger LOG = LoggerFactory.getLogger(SecurityAwareHttpClient.class);

    /**
     * The single key source for signing and verifying, fixed at construction.
     */
    private final ApiKeyProvider keyProvider;

    public SecurityAwareHttpClient(ApiKeyProvider keyProvider)
    {
        this.keyProvider = keyProvider;
    }

    public SecurityAwareHttpClient(HttpClientParams params, HttpConnectionManager httpConnectionManager, ApiKeyProvider keyProvider)
    {
        super(params, httpConnectionManager);
        this.keyProvider = keyProvider;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeMethod(HostConfiguration hostconfig, HttpMethod method, HttpState state) throws IOException
    {
        // Signing must happen before the call so the headers are sent, and verification after it
        // because it reads response headers. The status code is returned only if verification does
        // not throw.
        int ret = super.executeMethod(hostconfig, signRequest(method), state);
        verifyResponse(method);
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeMethod(HostConfiguration hostConfiguration, HttpMethod method) throws IOException
    {
        int ret = super.executeMethod(hostConfiguration, signRequest(method));
        verifyResponse(method);
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int executeMethod(HttpMethod method) throws IOException
    {
        int ret = super.executeMethod(signRequest(method));
        verifyResponse(method);
        return ret;
    }

    /**
     * Verify the response from the server
     * @param method to be verified
     * @return <code>HttpMethod</code> that is passed
     */
    public HttpMethod verifyResponse(HttpMethod method)
    {
        // Starts as an empty array so the fill in the catch block is harmless when getKey never
        // returned.
        char[] apiKey = new char[0];
        try
        {
            String currentTenant = getTenantIdFromResponse(method);
            apiKey = keyProvider.getKey(currentTenant);
        }
        catch (HybrisSignatureException e)
        {
            Arrays.fill(apiKey, ' ');
            // If the request carried X-Signature, a signed exchange was expected, so failing to
            // get the key for checking the answer is unauthorized. An unsigned exchange only logs
            // a warning and skips verification.
            if (method.getRequestHeader("X-Signature") != null)
            {
                throw new UnauthorizedCallException("Server response verification failed.", e);
            }
            LOG.warn("Exception occurred while trying to retrieve api key. Cannot proceed verifying the response because of: " +
                    e.getLocalizedMessage() );
            return method;
        }

        Header responseHeader = method.getResponseHeader("X-Signature");
        // A missing response signature is passed on as null for HybrisSignatureUtil.verifyResponse
        // to handle.
        String existingSignature = responseHeader == null ? null : responseHeader.getValue();

        try
        {
            // The response body is not part of this signature; only the method name, URI and
            // response headers are.
            HybrisSignature hybrisSignature = buildSecuritySignatureForResponse(method);
            HybrisSignatureUtil.verifyResponse(apiKey, existingSignature, hybrisSignature);
        }
        catch (InvalidKeyException | NoSuchAlgorithmException | HybrisSignatureException | IOException e)
        {
            throw new UnauthorizedCallException("Server response verification failed.", e);
        }
        finally
        {
            // Blanks the key on every path, including after a failure is rethrown above.
            Arrays.fill(apiKey, ' ');
        }

        return method;
    }

    /**
     * Sign the request with the signature
     * @param method to be signed
     * @return <code>HttpMethod</code> that is passed
     */
    public HttpMethod signRequest(HttpMethod method)
    {
        char[] apiKey = new char[0];
        try
        {
            String currentTenant = getTenantIdFromRequest(method);
            // The catch block below covers both a missing tenant header and a key the provider
            // cannot supply.
            apiKey = keyProvider.getKey(currentTenant);
        }
        catch (HybrisSignatureException e)
        {
            LOG.warn("Exception occurred while trying to retrieve api key. Cannot proceed signing the request because of: " +
                    e.getLocalizedMessage() );
            Arrays.fill(apiKey, ' ');
            // No tenant or key means the request is sent unsigned, with only a warning logged.
            return method;
        }
        // Signs only when the key has text, according to ConversionUtil.hasText, and no
        // X-Signature is present yet. A signature set by the caller is kept, and a method that is
        // executed again is not signed twice.
        if (ConversionUtil.hasText(apiKey) && method.getRequestHeader("X-Signature") == null)
        {
            try
            {
                // The timestamp is added first so that X-Timestamp is among the headers covered by
                // the signature.
                addTimeStampToRequest(method);
                HybrisSignature hybrisSignature = buildSecuritySignatureForRequest(method);
                method.addRequestHeader(
                        "X-Signature",
                        HybrisSignatureUtil.sign(apiKey, hybrisSignature));
            }
            catch (HybrisSignatureException | InvalidKeyException | NoSuchAlgorithmException | IOException e)
            {
                throw new UnauthorizedCallException("Request verification failed.", e);
            }
            finally
            {
                Arrays.fill(apiKey, ' ');
            }
        }

        return method;
    }

    protected HybrisSignature buildSecuritySignatureForRequest(HttpMethod method) throws IOException, HybrisSignatureException
    {
        // Covers the request entity from HttpUtil.getRequestEntity, the method name, the URI and
        // all request headers present at this point.
        return new HybrisSignature.Builder()
            .entity(HttpUtil.getRequestEntity(method))
            .method(method.getName())
            .withURI(method.getURI())
            .headers(HttpUtil.getHeaders(method.getRequestHeaders()))
            .build();
    }

    protected HybrisSignature buildSecuritySignatureForResponse(HttpMethod method) throws IOException, HybrisSignatureException
    {
        return new HybrisSignature.Builder()
            .entity("")
            .method(method.getName())
            .withURI(method.getURI())
            .headers(HttpUtil.getHeaders(method.getResponseHeaders()))
            .build();
    }

    /**
     * Add timestamp header to the request if not already set
     * @param method to add the timestamp to
     */
    protected void addTimeStampToRequest(HttpMethod method)
    {
        // A timestamp the caller already set is left as it is and is signed as given.
        if (method.getRequestHeader("X-Timestamp") == null)
        {
            method.addRequestHeader("X-Timestamp", TimestampHeaderUtil.getCurrentTimeStamp());
        }
    }

    private String getTenantIdFromResponse(HttpMethod method) throws HybrisSignatureException
    {
        return getTenantId(method.getResponseHeader("X-tenantId"));
    }

    private String getTenantIdFromRequest(HttpMethod method) throws HybrisSignatureException
    {
        return getTenantId(method.getRequestHeader("X-tenantId"));
    }

    private String getTenantId(Header tenantHeader) throws HybrisSignatureException
    {
        // A missing header and a header with a null value both lead to the exception, which the
        // callers catch in order to skip signing or verification.
        if (tenantHeader != null && tenantHeader.getValue() != null)
        {
            return String.valueOf(tenantHeader.getValue());
        }
        else
        {
            throw new HybrisSignatureException("Cannot retrieve tenant from request header");
        }
    }
}
