/*
 * Hilt bindings for the app's singleton component: interfaces mapped to their implementations, the
 * app state, two AppAuth services that differ only in certificate checking, and a JobApi built
 * from the selected environment. EnvironmentState is a singleton, so the selection that
 * EnvironmentViewModel writes is the one provideJobApi reads.
 */
package com.bridalio.safeq.bridalio_safeq

import android.content.Context
import com.bridalio.safeq.bridalio_safeq.authentication.AppAuthConnectionOpener
import com.bridalio.safeq.bridalio_safeq.authentication.IAppAuthConnectionOpener
import com.bridalio.safeq.bridalio_safeq.authentication.OidcUserAuthenticationService
import com.bridalio.safeq.bridalio_safeq.authentication.UserAuthenticationService
import com.bridalio.safeq.bridalio_safeq.data.EnvironmentState
import com.bridalio.safeq.bridalio_safeq.data.IEnvironmentState
import com.bridalio.safeq.bridalio_safeq.repository.JobApi
import com.bridalio.safeq.bridalio_safeq.storage.secure.EncryptedDataStorage
import com.bridalio.safeq.bridalio_safeq.storage.secure.IEncryptedDataStorage
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {
    @Binds
    @Singleton
    abstract fun bindEnvironmentState(environmentState: EnvironmentState): IEnvironmentState

    /**
     * Unscoped, like the connection opener below: each injection gets a new instance.
     */
    @Binds
    abstract fun bindEncryptedDataStorage(storage: EncryptedDataStorage): IEncryptedDataStorage

    @Binds
    abstract fun bindConnectionOpener(opener: AppAuthConnectionOpener): IAppAuthConnectionOpener

    @Binds
    @Singleton
    abstract fun bindUserAuthenticationService(service: OidcUserAuthenticationService): UserAuthenticationService

    companion object {
        const val REGULAR = "regular"
        const val DISABLED_CERTIFICATE_VALIDATION = "disabledCertificateValidation"

        @Provides
        @Singleton
        fun provideAppState(): IAppState = AppState()

        /**
         * Both AuthorizationService singletons route every AppAuth connection through the opener;
         * the name decides whether trustAllCertificates is false or true.
         */
        @Provides
        @Singleton
        @Named(REGULAR)
        fun provideAuthService(
            @ApplicationContext context: Context,
            opener: IAppAuthConnectionOpener
        ): AuthorizationService = authService(context, opener, trustAllCertificates = false)

        @Provides
        @Singleton
        @Named(DISABLED_CERTIFICATE_VALIDATION)
        fun provideAuthServiceDisabledCertificateValidation(
            @ApplicationContext context: Context,
            opener: IAppAuthConnectionOpener
        ): AuthorizationService = authService(context, opener, trustAllCertificates = true)

        /**
         * The connection builder receives the request Uri from AppAuth and hands back the opener's
         * configured connection.
         */
        private fun authService(context: Context, opener: IAppAuthConnectionOpener, trustAllCertificates: Boolean) =
            AuthorizationService(
                context,
                AppAuthConfiguration.Builder().setConnectionBuilder { opener(it, trustAllCertificates) }.build()
            )

        /**
         * Built on the environment selected when it is asked for, so that a new sign-in gets its
         * own print server.
         */
        @Provides
        fun provideJobApi(environmentState: IEnvironmentState): JobApi {
            // Not scoped, so each injection reads the selection anew; if no environment is
            // selected yet, the !! throws a NullPointerException.
            val environment = environmentState.selectedEnvironment.value!!
            val client = OkHttpClient.Builder().apply {
                // Certificate handling is relaxed only for environments that allow invalid
                // certificates.
                if (environment.allowInvalidCertificates) ignoreAllSSLErrors()
            }.build()
            // Retrofit requires a base URL ending in a slash. An API path /api given with no, one
            // or two trailing slashes ends in exactly one, so the relative path jobs resolves to
            // /api/jobs.
            return Retrofit.Builder()
                .baseUrl(environment.apiServer.toString().trimEnd('/') + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(JobApi::class.java)
        }
    }
}
