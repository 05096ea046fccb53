/*
 * A Guice provider that builds a new Informer from the injected Context each time get is called.
 */
package ru.pelraro.android.torg.config;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import ru.pelraro.android.torg.mixin.Informer;

public class InformerProvider implements Provider<Informer> {

    @Inject
    private Context context;

    @Override
    public Informer get() {
        return new Informer(context);
    }
}
