/*
 * Passes category queries straight to the repository, which answers them from its in-memory cache
 * after the first load.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.domain.models.Category
import app.solvevel.com.domain.repo.Repository

class GetCategoriesUseCase(private val repository: Repository) {
    /**
     * Sorted by index. [includeLocked] true gives all categories, false only the unlocked ones.
     */
    suspend operator fun invoke(includeLocked: Boolean): List<Category> =
        repository.getCategories(includeLocked)
}
