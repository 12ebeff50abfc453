package Z;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

public final class z_2 implements d0.h_2.c_2 {

    private final String a;
    private final File b;
    private final Callable<InputStream> c;
    private final d0.h_2.c_2 d;

    public z_2(String name, File file, Callable<InputStream> inputStreamCallable, d0.h_2.c_2 mDelegate) {
        z3.k_2.e(mDelegate, "mDelegate");
        this.a = name;
        this.b = file;
        this.c = inputStreamCallable;
        this.d = mDelegate;
    }

    @Override
    public d0.h_2 a(d0.h_2.b_2 configuration) {
        z3.k_2.e(configuration, "configuration");
        return new y_2(configuration.a, this.a, this.b, this.c, configuration.c.a, this.d.a(configuration));
    }
}
