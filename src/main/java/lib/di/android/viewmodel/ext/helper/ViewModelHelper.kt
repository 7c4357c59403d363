/*
 * Fetches a view model from the owner's store through a Koin factory built on the global root
 * scope.
 */
package lib.di.android.viewmodel.ext.helper

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/** The owner's view model of the given class, made by Koin. */
object ViewModelHelper {

    @OptIn(KoinInternalApi::class)
    fun <T : ViewModel> getViewModel(owner: ViewModelStoreOwner, clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T {
        val factory = getViewModelFactory({ ViewModelOwner.from(owner) }, clazz, qualifier, parameters, null,
            GlobalContext.get().scopeRegistry.rootScope)
        // ViewModelProvider returns the instance already in the owner's store for this class when
        // there is one, so qualifier and parameters only matter for the first creation.
        return ViewModelProvider(owner, factory).get(clazz.java)
    }
}
