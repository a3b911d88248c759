package net.jalvovia.client;

import j.a.b.l0.i_2;
import j.a.b.m;
import j.a.b.n;
import j.a.b.q;
import j.a.b.s;

import java.io.IOException;

public class AuthPreemptiveInterceptor implements s {

  public AuthPreemptiveInterceptor() {
    super();
  }

  @Override
  public void n(final q request, final j.a.b.u0.f_2 context)
      throws m, IOException {

    j.a.b.l0.f_2 targetScope = (j.a.b.l0.f_2)context.a("http.auth.target-scope");

    j.a.b.m0.e_2 credentialsProvider = (j.a.b.m0.e_2)context.a("http.auth.credentials-provider");
    n targetHost = (n)context.a("http.target_host");

    // Acts only when targetScope.a() is null, so a value already set is never replaced.
    if (targetScope.a() == null) {
 
      i_2 creds = credentialsProvider.b(new j.a.b.l0.e_2(
        targetHost.a(),targetHost.b()));

      // When the provider finds nothing for targetHost.a() and b(), nothing is changed.
      if (creds != null) {

        // No scheme on the target yet: attach one together with the found credentials
        j.a.b.q0.m.b_2 preemptiveAuth = new j.a.b.q0.m.b_2();

        targetScope.f(preemptiveAuth);
        targetScope.h(creds);
      }
    }
  }
}
