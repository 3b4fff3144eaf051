/*
 * Sets or clears a category's lock flag through the repository.
 */
package app.solvevel.com.domain.useCase

import app.solvevel.com.domain.repo.Repository

class UpdateCategoryUseCase(private val repository: Repository) {
    suspend operator fun invoke(id: Int, isLocked: Boolean) = repository.updateCategory(id, isLocked)
}
