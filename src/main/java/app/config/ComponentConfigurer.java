/*
 * Callback contract that configures a ConfigBuilder of any type parameter.
 */
package app.config;

public interface ComponentConfigurer {
    void configure(ConfigBuilder<?> config);
}
