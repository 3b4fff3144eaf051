/*
 * Resolves a RetrofitWrapper from Koin on every invoke, using the qualifier and parameters given
 * at construction. The Koin definition decides whether instances are shared.
 */
package app.solvevel.com.data.repo

import app.solvevel.com.data.remote.retrofit.RetrofitWrapper
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
internal class RetrofitWrapperProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) :
    () -> RetrofitWrapper {
    override fun invoke(): RetrofitWrapper = with(component) {
        // Components that have their own scope resolve from it; all others fall back to the root
        // scope.
        val scope = (component as? KoinScopeComponent)?.scope ?: getKoin().scopeRegistry.rootScope
        scope.get<RetrofitWrapper>(qualifier = qualifier, parameters = parameters)
    }

}
