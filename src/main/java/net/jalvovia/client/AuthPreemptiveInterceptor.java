package net.jalvovia.client;

import org.apache.http.auth.Credentials;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;

import java.io.IOException;

public class AuthPreemptiveInterceptor implements HttpRequestInterceptor {

  public AuthPreemptiveInterceptor() {
    super();
  }

  @Override
  public void process(final HttpRequest request, final org.apache.http.protocol.HttpContext context)
      throws HttpException, IOException {

    org.apache.http.auth.AuthState targetAuthState = (org.apache.http.auth.AuthState)context.getAttribute("http.auth.target-scope");

    org.apache.http.client.CredentialsProvider credentialsProvider = (org.apache.http.client.CredentialsProvider)context.getAttribute("http.auth.credentials-provider");
    HttpHost targetHost = (HttpHost)context.getAttribute("http.target_host");

    // Acts only when targetAuthState.getAuthScheme() is null, so a value already set is never replaced.
    if (targetAuthState.getAuthScheme() == null) {
 
      Credentials creds = credentialsProvider.getCredentials(new org.apache.http.auth.AuthScope(
        targetHost.getHostName(),targetHost.getPort()));

      // When the provider finds nothing for targetHost.getHostName() and getPort(), nothing is changed.
      if (creds != null) {

        // No scheme on the target yet: attach one together with the found credentials
        org.apache.http.impl.auth.BasicScheme preemptiveAuth = new org.apache.http.impl.auth.BasicScheme();

        targetAuthState.setAuthScheme(preemptiveAuth);
        targetAuthState.setCredentials(creds);
      }
    }
  }
}
