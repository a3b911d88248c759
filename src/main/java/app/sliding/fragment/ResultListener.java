package app.sliding.fragment;

import android.os.Bundle;

import g.h0;

@h0(bv = {1, 0, 3}, d1 = "\0\u001c\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\bf\u0018\u00002\u00020\u0001J!\u0010\u0007\u001a\u00020\u00062\u0006\u0010\u0003\u001a\u00020\u00022\b\u0010\u0005\u001a\u0004\u0018\u00010\u0004H&\u00a2\u0006\u0004\b\u0007\u0010\b\u00a8\u0006\t", d2 = {"Le/k/a/e/e/n;", "", "", "isSuccess", "Landroid/os/Bundle;", "bundle", "Lg/k2;", "a", "(ZLandroid/os/Bundle;)V", "support_release"}, k = 1, mv = {1, 4, 0})
public interface ResultListener {
    public void onResult(boolean isSuccess, @j.e.a.f_2 Bundle bundle);
}
