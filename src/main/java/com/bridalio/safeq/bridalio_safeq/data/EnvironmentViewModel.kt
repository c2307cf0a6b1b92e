/*
 * Loads the environment list once, publishes the part that developer mode allows, and saves
 * selections as JSON strings. Selecting an environment writes both the preferences and the
 * app-wide IEnvironmentState. Saving an alternative also updates selectedAlternativeEnvironment,
 * while the cloud environment is only written.
 */
package com.bridalio.safeq.bridalio_safeq.data

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bridalio.safeq.bridalio_safeq.R
import com.bridalio.safeq.bridalio_safeq.configuration.Environment
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Environments come from res/raw/environments.json; the selected, cloud and alternative
 * environments and developer mode are kept in shared preferences.
 */
@HiltViewModel
class EnvironmentViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val environmentState: IEnvironmentState
) : ViewModel(), IEnvironmentViewModel {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    /**
     * The full list, developer environments included; availableEnvironments is the filtered view
     * of it.
     */
    private var environments: List<Environment> = emptyList()

    override val loading = MutableStateFlow(true)
    override val availableEnvironments = MutableStateFlow<List<Environment>>(emptyList())
    override val selectedAlternativeEnvironment = MutableLiveData<Environment?>()

    init {
        loadEnvironment()
    }

    override fun loadEnvironment() {
        // loading is true only before the first load, so the raw resource is parsed once per view
        // model.
        if (!loading.value) return
        val json = context.resources.openRawResource(R.raw.environments).bufferedReader().use { it.readText() }
        val array = JSONArray(json)
        // A malformed entry throws from fromJson and stops the whole load.
        environments = (0 until array.length()).map { Environment.fromJson(array.getJSONObject(it)) }
        updateAvailableEnvironments()
        selectedAlternativeEnvironment.value = readEnvironment(KEY_ALTERNATIVE)
        // The shared state can outlive this view model, so a selection already made in the process
        // is kept rather than replaced by the stored one.
        if (environmentState.selectedEnvironment.value == null) {
            environmentState.selectedEnvironment.value = readEnvironment(KEY_SELECTED)
        }
        loading.value = false
    }

    override fun saveCloudEnvironment(environment: Environment) {
        writeEnvironment(KEY_CLOUD, environment)
    }

    override fun saveAlternativeEnvironment(environment: Environment) {
        writeEnvironment(KEY_ALTERNATIVE, environment)
        selectedAlternativeEnvironment.value = environment
    }

    override fun selectEnvironment(environment: Environment) {
        writeEnvironment(KEY_SELECTED, environment)
        environmentState.selectedEnvironment.value = environment
    }

    /**
     * Takes the first listed environment's servers and settings under a new name; an empty list
     * makes first() throw.
     */
    override fun createDefaultEnvironment(): Environment =
        environments.first().copy(name = ALTERNATIVE_NAME, developer = false)

    override fun isDeveloperModeEnabled(): Boolean = preferences.getBoolean(KEY_DEVELOPER_MODE, false)

    override fun setDeveloperModeEnabled(enabled: Boolean) {
        // apply writes to disk later but updates the in-memory values at once, so the refresh
        // below already sees the new flag.
        preferences.edit().putBoolean(KEY_DEVELOPER_MODE, enabled).apply()
        updateAvailableEnvironments()
    }

    private fun updateAvailableEnvironments() {
        val developerMode = isDeveloperModeEnabled()
        // With developer mode off, a list of A and a developer environment B shows only A.
        availableEnvironments.value = environments.filter { developerMode || !it.developer }
    }

    /**
     * Null when nothing was saved under the key.
     */
    private fun readEnvironment(key: String): Environment? =
        preferences.getString(key, null)?.let { Environment.fromJson(JSONObject(it)) }

    private fun writeEnvironment(key: String, environment: Environment) {
        preferences.edit().putString(key, environment.toJson().toString()).apply()
    }

    companion object {
        const val PREFERENCES_NAME = "environments"
        const val KEY_SELECTED = "selected_environment"
        const val KEY_CLOUD = "cloud_environment"
        const val KEY_ALTERNATIVE = "alternative_environment"
        const val KEY_DEVELOPER_MODE = "developer_mode"
        const val ALTERNATIVE_NAME = "Alternative"
    }
}
