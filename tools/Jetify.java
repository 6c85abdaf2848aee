// Build step: rewrites an AAR built on the old Android support library to AndroidX, with the
// Jetifier processor from Maven Central. Run as: java -cp 'target/jetifier/*' tools/Jetify.java IN.aar OUT.aar
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        processor.transform(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), false);
    }
}
