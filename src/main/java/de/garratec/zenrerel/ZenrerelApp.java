package de.garratec.zenrerel;

import app.repository.AppRepository;
import kotlin.jvm.internal.Intrinsics;

import android.app.Application;

/**
 * Application class that creates the settings repository and the app repository once.
 */
public final class ZenrerelApp extends Application {

    public AppRepository settings;
    public AppRepository repository;

    /**
     * The repository of the installed web apps.
     */
    public final AppRepository getRepository()
    {
        // Throws if read before onCreate has assigned the field.
        if (repository == null) Intrinsics.throwUninitializedPropertyAccessException("repository");
        return repository;
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();
        this.settings  = new AppRepository(this);
        // Both repositories are created once per process, before any activity of the app is
        // created.
        this.repository = new AppRepository(15, this);
    }
}
