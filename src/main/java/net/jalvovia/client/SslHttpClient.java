package net.jalvovia.client;

import j.a.b.q0.n.h_2;
import j.a.b.q0.o.l_2;

public class SslHttpClient extends h_2 {

    public SslHttpClient() {

      super();
    }

    public SslHttpClient(final j.a.b.t0.g_2 params) {

      super(params);
    }

    public static synchronized SslHttpClient create(final j.a.b.t0.g_2 params){
        return new SslHttpClient(params);
    }

    // plain http on port 80, https through TlsSocketFactory on port 443
    @Override
    public j.a.b.n0.c_2 r() {

      j.a.b.n0.s.d_2 registry = new j.a.b.n0.s.d_2();

      registry.e(
        new j.a.b.n0.s.c_2("http", j.a.b.n0.s.b_2.a(), 80));

      // Each call makes a new TlsSocketFactory; all instances compare equal and share one hash
      // code.
      registry.e(new j.a.b.n0.s.c_2("https", new TlsSocketFactory(),443));

      return new l_2(d(),registry);
    }
}
