/*
 * Registers, during context initialization, a lowest-precedence property source named "hybris"
 * that merges a fixed sequence of classpath files plus an optional local.properties under
 * HYBRIS_CONFIG_DIR into one Properties object. It also declares the appVersionProvider bean that
 * the source reads and a placeholder configurer. Loading waits for the first property lookup,
 * because it needs environment values and the appVersionProvider bean. Every file goes into the
 * same Properties, so a key in a later file replaces the value from an earlier one.
 */
package com.calvitro.commons.configuration;

import com.calvitro.commons.configuration.provider.PropertyAppVersionProvider;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;

@Configuration
public class PropertiesInitializer  implements ApplicationContextInitializer<ConfigurableApplicationContext> {
  private static Logger log= LoggerFactory.getLogger(PropertiesInitializer.class);

  public static void fillProps(Properties props, String resource){
    try {
      // Merges into the passed Properties, so keys already present are overwritten by this
      // resource. A missing or unreadable resource only logs a warning and leaves props as it was.
      PropertiesLoaderUtils.fillProperties(props, new ClassPathResource(resource));
      log.info("resource:{} loaded", resource);
    } catch (IOException e) {
      log.warn("resource:{} not found", resource);
    }
  }
  public void initialize(ConfigurableApplicationContext ctx) {
    final MutablePropertySources propertySources = ctx.getEnvironment().getPropertySources();
    // addLast puts this source after all existing ones, so its values are used only for names that
    // no earlier source resolves.
    propertySources.addLast(new PropertySource<Properties>("hybris")  {
      private Properties hybrisProps = new Properties();
      private AtomicBoolean toInitialize = new AtomicBoolean(true);
      @Override
      public Object getProperty(String name) {
        // The flag flips only once, so only the first lookup loads files, and later lookups read
        // the already filled Properties.
        if (toInitialize.compareAndSet(true, false)){
          fillProps(hybrisProps, "default.properties");//default of project
          fillProps(hybrisProps, "module.properties");
          fillProps(hybrisProps, "module-extension.properties");
          fillProps(hybrisProps, "platform-module.properties");
          fillProps(hybrisProps, "local.properties");
          fillProps(hybrisProps, "local-test.properties");//for tests
          // For example, HYBRIS_ENV=dev adds dev-profile.properties on top of the files above.
          String hybrisEnv = ctx.getEnvironment().getProperty("HYBRIS_ENV");
          if(hybrisEnv != null){ //optional profile properties
            fillProps(hybrisProps, String.format("%s-profile.properties", hybrisEnv));
          }
          AppVersion appVersion=((AppVersionProvider) ctx.getBean("appVersionProvider")).getCurrentVersion();
          // With groupId org.demo, artifactId store and version 2.0, these become
          // org.demo_store.properties and then org.demo_store_2.0.properties.
          fillProps(hybrisProps, String.format("%s_%s.properties", appVersion.getGroupId(), appVersion.getArtifactId()));
          fillProps(hybrisProps, String.format("%s_%s_%s.properties", appVersion.getGroupId(), appVersion.getArtifactId(), appVersion.getVersion()));
          String configDir = ctx.getEnvironment().getProperty("HYBRIS_CONFIG_DIR");

          if (configDir != null) { //read local.properties from the config directory
            String configDirFile = String.format("%s/local.properties", configDir);
            try {
              // This file is read from the file system, not the classpath, and it is read last, so
              // it overrides every earlier file.
              PropertiesLoaderUtils.fillProperties(hybrisProps, new FileSystemResource(configDirFile));
              log.info("resource:{} loaded", configDirFile);
            } catch (IOException e) {
              log.warn("resource:{} not found", configDirFile);
            }
          }
        }
        // Returns null for names that no file defined, which a PropertySource uses to signal that
        // it has no such property.
        return hybrisProps.get(name);
      }
    });
  }

  @Bean
  PropertyAppVersionProvider appVersionProvider(){
    return  new PropertyAppVersionProvider();
  }

  @Bean
  public PropertySourcesPlaceholderConfigurer propertyConfigurer() {
    PropertySourcesPlaceholderConfigurer configurer = new PropertySourcesPlaceholderConfigurer();
    configurer.setIgnoreUnresolvablePlaceholders(true);
    // Unresolvable placeholders are left as written instead of failing, and a resolved value of
    // "@null" is injected as null.
    configurer.setNullValue("@null");
    return configurer;
  }
}
