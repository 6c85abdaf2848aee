/*
 * Invokes the interceptor's DeleteUserDataUseCase and suspends until it returns.
 */
package auth

class DeleteUserDataJob(
    private val interceptor: UnauthorizedInterceptor
) {
    suspend fun run() {
        interceptor.deleteUserDataUseCase()
    }

}
