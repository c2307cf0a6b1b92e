/*
 * Base for use cases: calling an instance like a function forwards the parameters to execute.
 */
package com.bridalio.safeq.bridalio_safeq.usecases

abstract class UseCase<in P, out R> {
    operator fun invoke(parameters: P): R = execute(parameters)

    protected abstract fun execute(parameters: P): R
}
