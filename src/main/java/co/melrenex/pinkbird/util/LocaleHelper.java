/*
 * Applies the app's chosen locale to a Context, as onAttach does with LocaleConfig's locale. The
 * strategy is picked once by SDK level on first use and cached in a static field. The N-and-later
 * path returns a new configuration context, while the legacy path updates the application's shared
 * resources and returns the same context.
 */
package co.melrenex.pinkbird.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import co.melrenex.pinkbird.application.App;

import com.prolificinteractive.materialcalendarview.LocaleConfig;

import java.util.Locale;

public class LocaleHelper {

  static LocaleStrategy sStrategy;

  public static Context onAttach(Context context) {
    return setLocale(context, LocaleConfig.getAppLocale());
  }


  /**
   * Set the app language
   */
  public static Context setLocale(Context context, Locale newLocale) {
    if (sStrategy == null) {
      boolean newMethod = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
      sStrategy = newMethod ? new NewApiLocaleStrategy() : new LegacyLocaleStrategy();
    }
    return sStrategy.applyLocale(context, newLocale);
  }

  interface LocaleStrategy {
    Context applyLocale(Context context, Locale newLocale);
  }

  static class NewApiLocaleStrategy implements LocaleStrategy {
    @Override public Context applyLocale(Context context, Locale newLocale) {
      Locale.setDefault(newLocale);
      Configuration configuration = context.getResources().getConfiguration();
      // Passes whenever setLocale picks this strategy, since that requires API N, which is above
      // JELLY_BEAN_MR1.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        configuration.setLocale(newLocale);
        configuration.setLayoutDirection(newLocale);
        return context.createConfigurationContext(configuration);
      }
      return context;
    }
  }

  static class LegacyLocaleStrategy implements LocaleStrategy {
    @Override public Context applyLocale(Context context, Locale newLocale) {
      // A null locale leaves everything unchanged.
      if (newLocale == null) return context;
      Locale.setDefault(newLocale);
      Configuration config = new Configuration();
      config.locale = newLocale;
      // Changes App.instance's resources for the whole process rather than those of the passed
      // context.
      App.instance.getResources().updateConfiguration(config, null);
      return context;
    }
  }
}
