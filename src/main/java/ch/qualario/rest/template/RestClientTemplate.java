/*
 * Sends JSON requests over Apache HttpClient and wraps each answer in a RestResponse. Each public
 * get, put, post and delete call goes through the string overload of exchangeJSON. That overload
 * builds the request from RequestMethod, the base URL, the headers and an optional JSON body, then
 * hands it to the request overload. The request overload builds a fresh client and context for the
 * call, executes it, and maps the status and body. Subclasses supply the host, protocol, port and
 * credentials, and may override the keystore, common headers and mapper hooks; the only state kept
 * between calls is the lazily created mapper.
 */
package ch.qualario.rest.template;

import ch.qualario.common.utils.CommonStringUtils;
import ch.qualario.rest.domain.RestResponse;
import ch.qualario.rest.exception.RestException;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class RestClientTemplate
{

    /**
     * Created on the first getObjectMapper call and reused for all later serialising and parsing
     * by this instance.
     */
    private ObjectMapper defaultMapper = null; // NOSONAR

    private static final Logger LOGGER = LogManager.getLogger(RestClientTemplate.class);

    /**
     * The public methods pass null for whatever their overload lacks, headers or body; a null
     * returnClass gives a success without data.
     */
    public <T> RestResponse<T> get(String uri, Class<T> returnClass) throws RestException
    {
        return exchangeJSON(uri, RequestMethod.GET, null, null, returnClass);
    }

    public <T> RestResponse<T> get(String uri, HashMap<String, String> headers, Class<T> returnClass) throws RestException
    {
        return exchangeJSON(uri, RequestMethod.GET, headers, null, returnClass);
    }

    /**
     * The object is serialised to JSON as the body; a null object sends no body at all.
     */
    public <T> RestResponse<T> put(String uri, Object jsonObject, Class<T> returnClass) throws RestException
    {
        return exchangeJSON(uri, RequestMethod.PUT, null, jsonObject, returnClass);
    }

    public <T> RestResponse<T> put(String uri, HashMap<String, String> headers, Object jsonObject, Class<T> returnClass) throws RestException
    {
        return exchangeJSON(uri, RequestMethod.PUT, headers, jsonObject, returnClass);
    }

    public <T> RestResponse<T> post(String uri, Object jsonObject, Class<T> returnClass) throws RestException
    {
        return exchangeJSON(uri, RequestMethod.POST, null, jsonObject, returnClass);
    }

    public <T> RestResponse<T> post(String uri, HashMap<String, String> headers, Object jsonObject, Class<T> returnClass) throws RestException
    {
        return exchangeJSON(uri, RequestMethod.POST, headers, jsonObject, returnClass);
    }

    public <T> RestResponse<T> delete(String uri, Class<T> returnClass) throws RestException
    {
        return exchangeJSON(uri, RequestMethod.DELETE, null, null, returnClass);
    }

    public <T> RestResponse<T> delete(String uri, HashMap<String, String> headers, Class<T> returnClass) throws RestException
    {
        return exchangeJSON(uri, RequestMethod.DELETE, headers, null, returnClass);
    }

    /**
     * Maps the answer without throwing on HTTP errors: any 2xx status gives a success, and
     * anything else gives an error whose code is the status and whose message is the reason
     * phrase. For example, a 404 Not Found answer returns success false, code 404, message "Not
     * Found" and null data. Only failures in transport, reading or parsing become a RestException
     * carrying the method and URI.
     */
    protected <T> RestResponse<T> exchangeJSON(HttpRequestBase requestBase, Class<T> returnClass) throws RestException
    {
        // The per-call client and its response are closed once the answer is read.
        try (CloseableHttpClient client = getClient(); CloseableHttpResponse response = client.execute(requestBase, getContext()))
        {

            int statusCode = response.getStatusLine().getStatusCode();

            LOGGER.trace(requestBase.getMethod() + " to " + requestBase.getURI() + " is : " + statusCode);

            RestResponse<T> restResponse = new RestResponse<>();
            // The upper bound is exclusive, so 299 is still a success, while any 3xx status
            // reaching here counts as an error.
            if (statusCode >= 200 && statusCode < 300)
            {

                // A null returnClass, or an answer without a body such as 204, skips reading it.
                if (returnClass != null && response.getEntity() != null)
                {
                    // The body is always decoded as UTF-8, whatever charset the server declares.
                    String responseBody = IOUtils.toString(response.getEntity().getContent(), "UTF-8");
                    T data = readJSON(responseBody, returnClass);
                    restResponse.buildSuccess(data);
                }
                else
                {
                    restResponse.buildSuccess();
                }
            }
            else
            {
                restResponse.buildError(statusCode, response.getStatusLine().getReasonPhrase());
            }
            return restResponse;
        }
        catch (Exception e)
        {
            // This runs inside the string overload's try, so a failure here is wrapped a second
            // time with that overload's message.
            throw new RestException("Failed to " + requestBase.getMethod() + " to " + requestBase.getURI(), e);
        }
    }

    protected <T> RestResponse<T> exchangeJSON(String uri, RequestMethod method, HashMap<String, String> headers, Object object,
            Class<T> returnClass) throws RestException
    {
        try
        {

            // newInstance needs a public no-argument constructor, which each request class listed
            // in RequestMethod has.
            HttpRequestBase requestBase = method.requestClass.newInstance();

            requestBase.setURI(URI.create(getBaseUrl() + uri));

            // Common headers are applied first and per-call headers after. Because setHeader
            // replaces a header of the same name, a call passing Accept overrides a common Accept
            // value.
            HashMap<String, String> commonHeaders = getCommonHeaders();

            if (commonHeaders != null)
            {
                for (String headerName : commonHeaders.keySet())
                {
                    requestBase.setHeader(headerName, commonHeaders.get(headerName));
                }
            }

            if (headers != null)
            {
                for (String headerName : headers.keySet())
                {
                    requestBase.setHeader(headerName, headers.get(headerName));
                }
            }

            if (object != null)
            {
                // Of the four request classes, only HttpPost and HttpPut extend
                // HttpEntityEnclosingRequestBase, so a body with GET or DELETE fails here. The
                // IllegalArgumentException is caught below and rethrown as a RestException.
                if (!HttpEntityEnclosingRequestBase.class.isAssignableFrom(method.requestClass))
                {
                    throw new IllegalArgumentException("Method " + method.name() + " does not support passing object as entity.");
                }
                HttpEntityEnclosingRequestBase requestBaseEntity = (HttpEntityEnclosingRequestBase) requestBase;
                requestBaseEntity.setEntity(createJSONEntity(object));
            }

            return exchangeJSON(requestBase, returnClass);

        }
        catch (Exception e)
        {
            // Every failure, including one from the request overload, leaves this method as a
            // RestException naming the method and the relative uri.
            throw new RestException("Failed to " + method.name() + " to " + uri, e);
        }

    }

    /**
     * The body is encoded in UTF-8, the charset carried by ContentType.APPLICATION_JSON.
     */
    protected StringEntity createJSONEntity(Object object) throws IOException
    {
        return new StringEntity(toJSON(object), ContentType.APPLICATION_JSON);
    }

    /**
     * Writes through the instance's mapper, so an overridden getObjectMapper changes how bodies
     * are serialised; the full JSON is logged at trace level.
     */
    protected String toJSON(Object object) throws IOException
    {
        ObjectMapper mapper = getObjectMapper();
        StringWriter sw = new StringWriter();
        mapper.writeValue(sw, object);

        String json = sw.getBuffer().toString();

        LOGGER.trace("Object : {}", json);

        return json;
    }

    /**
     * Returns null instead of parsing when returnClass is null; otherwise mapping errors surface
     * as IOException for the caller to wrap.
     */
    protected <T> T readJSON(String JSONContent, Class<T> returnClass) throws IOException
    {
        ObjectMapper mapper = getObjectMapper();
        LOGGER.trace("read json content :\n{}", JSONContent);
        if (returnClass != null)
        {
            return mapper.readValue(JSONContent, returnClass);
        }
        else
        {
            return null;
        }
    }

    /**
     * Builds a fresh context for each request. A BasicScheme cached for the target host makes
     * HttpClient send Basic credentials with the first request rather than after a 401 challenge.
     * The cache is keyed by host, port and protocol, so these must match the request URI for the
     * entry to apply.
     */
    protected HttpContext getContext()
    {
        HttpClientContext hccContext = HttpClientContext.create();
        AuthCache authCache = new BasicAuthCache();
        // Generate BASIC scheme object and add it to the local auth cache
        BasicScheme scheme = new BasicScheme();
        authCache.put(new HttpHost(getHost(), getPort(), getProtocol()), scheme);
        // Add AuthCache to the execution context
        hccContext.setAuthCache(authCache);

        // A credentials provider is set on the context only when the username counts as not empty;
        // otherwise none is attached.
        if (CommonStringUtils.isNotEmpty(getUsername()))
        {
            // authorization part
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            // ANY_REALM matches every realm on this host and port, so the server's realm name need
            // not be known.
            credsProvider.setCredentials(new AuthScope(getHost(), getPort(), AuthScope.ANY_REALM), new UsernamePasswordCredentials(getUsername(),
                    getPassword()));
            hccContext.setCredentialsProvider(credsProvider);
        }

        return hccContext;
    }

    /**
     * Creates a new client on every call, and exchangeJSON closes it after one exchange, so no
     * connection pool is shared between requests.
     */
    protected CloseableHttpClient getClient()
    {
        RequestConfig.Builder rcBuilder = RequestConfig.custom();

        HttpClientBuilder hcBuilder = HttpClientBuilder.create();

        // authentication preference
        List<String> authPrefs = new ArrayList<String>();

        // Listing only BASIC makes it the sole preferred scheme when the server offers several.
        authPrefs.add(AuthSchemes.BASIC);
        // Preferred login (BASIC) is selected here
        rcBuilder.setTargetPreferredAuthSchemes(authPrefs);

        rcBuilder.setAuthenticationEnabled(true);

        if (CommonStringUtils.isNotEmpty(getUsername()))
        {
            // authorization part
            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(new AuthScope(getHost(), getPort(), AuthScope.ANY_REALM), new UsernamePasswordCredentials(getUsername(),
                    getPassword()));
            hcBuilder.setDefaultCredentialsProvider(credsProvider);
        }

        // The client is built from this second builder, which carries the request config built
        // above.
        HttpClientBuilder clientBuilder = HttpClientBuilder.create().setDefaultRequestConfig(rcBuilder.build());

        // For host localhost, hostname checking is replaced by a verifier that accepts any name. A
        // null host fails here with a NullPointerException, which the caller wraps.
        if (getHost().equals("localhost"))
        {
            clientBuilder.setHostnameVerifier(new AllowAllHostnameVerifier());
        }

        // A client certificate is loaded only when a store path is set. The base class returns
        // null for the path, so subclasses override getClientStorePath and getClientStorePassword
        // together.
        if (!CommonStringUtils.isBlank(getClientStorePath()))
        {

            FileInputStream fis;

            try
            {
                fis = new FileInputStream(new File(getClientStorePath()));
                if (fis != null)
                {
                    // The store is read as PKCS#12, and the same password unlocks both the store
                    // and its key material.
                    KeyStore keystore = KeyStore.getInstance("pkcs12");
                    keystore.load(fis, getClientStorePassword().toCharArray());
                    SSLContext sslcontext = SSLContexts.custom().loadKeyMaterial(keystore, getClientStorePassword().toCharArray())
                            .build();
                    // Connections made through this factory present the loaded key material and
                    // check hostnames with the browser-compatible verifier.
                    SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslcontext,
                            SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                    clientBuilder.setSSLSocketFactory(sslsf);
                    IOUtils.closeQuietly(fis);
                }
            }
            catch (Exception e)
            {
                // A failure to load the store is logged, and the client is still built without the
                // client certificate.
                LOGGER.error("Failed to load store " + getClientStorePath(), e);
            }
        }

        return clientBuilder.build();
    }

    protected boolean checkCertificate()
    {
        return true;
    }

    /**
     * Indicates HTTP method to be used to access REST service.
     *
     */
    public enum RequestMethod
    {
        /**
         * Ties each HTTP verb to the HttpClient request class that exchangeJSON instantiates by
         * reflection.
         */
        GET(HttpGet.class), POST(HttpPost.class), PUT(HttpPut.class), DELETE(HttpDelete.class);

        Class<? extends HttpRequestBase> requestClass;

        private RequestMethod(Class<? extends HttpRequestBase> requestClass)
        {
            this.requestClass = requestClass;
        }
    }

    // PROPERTIES

    protected abstract String getHost();

    /**
     * Used both as the URL scheme in getBaseUrl and in the auth cache's HttpHost key, for example
     * http or https.
     */
    protected abstract String getProtocol();

    /**
     * Always written into the base URL, even for a default port such as 443.
     */
    protected abstract int getPort();

    protected abstract String getUsername();

    protected abstract String getPassword();

    /**
     * Null disables the client certificate; see getClient.
     */
    protected String getClientStorePath()
    {
        return null;
    }

    protected String getClientStorePassword()
    {
        return null;
    }

    /**
     * Headers added to every request before the per-call ones; null adds none.
     */
    protected HashMap<String, String> getCommonHeaders()
    {
        return null;
    }

    /**
     * Has no trailing slash, so relative URIs passed to get, put, post and delete should begin
     * with one.
     */
    public String getBaseUrl()
    {
        return getProtocol() + "://" + getHost() + ":" + getPort();
    }

    /**
     * Lazily creates a plain ObjectMapper, not the JSR310 mapper configured for Spring, so
     * java.time values and null properties follow Jackson defaults unless a subclass overrides
     * this.
     */
    public ObjectMapper getObjectMapper()
    {
        if (defaultMapper == null)
        {
            defaultMapper = new ObjectMapper();
        }

        return defaultMapper;
    }

}
