/*
 * An interface that declares no members of its own.
 */
package ads

interface MediationManager
