/*
 * A Guice provider that wraps the field-injected Context in a new PreferencesService on every call
 * to get.
 */
package ru.pelraro.android.torg.config;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import ru.pelraro.android.torg.service.PreferencesService;

public class PreferencesProvider implements Provider<PreferencesService> {

    @Inject
    Context context;

    @Override
    public PreferencesService get() {
        return new PreferencesService(context);
    }
}
