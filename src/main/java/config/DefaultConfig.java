/*
 * Holds two static defaults, a spring and an easing curve, both created when the class loads.
 */
package config;

import x.e1_2;

public abstract class DefaultConfig {
    public static final e1_2 defaultSpring = x.f_2.k(400.0F, 5, null);
    public static final EasingCurve defaultEasing = EasingCurve.instance;
}
