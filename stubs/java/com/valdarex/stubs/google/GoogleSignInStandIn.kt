// Stand-in for Google's sign-in service on the device (Google Play services answering Android's Credential Manager).
// It replaces the device's android.credentials.CredentialManager as a Robolectric shadow; install it with
// @Config(shadows = [GoogleSignInStandIn::class]). getCredential answers with a Google ID token credential for the
// account set in `account` (an unsigned JWT, the format the backend stand-in reads); with no account set it fails
// the way a device without a Google account does (TYPE_NO_CREDENTIAL).
package com.valdarex.stubs.google

import android.content.Context
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(CredentialManager::class, minSdk = 34)
class GoogleSignInStandIn {
    data class Account(val sub: String, val email: String, val name: String, val picture: String? = null, val emailVerified: Boolean = true)

    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val a = account
        executor.execute {
            if (a == null) {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available"))
            } else {
                val data = GoogleIdTokenCredential.Builder().setId(a.email).setIdToken(idToken(a)).setDisplayName(a.name).build().data
                callback.onResult(GetCredentialResponse(Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)))
            }
        }
    }

    companion object {
        /** The Google account signed in on the "device"; null = none. */
        @JvmStatic
        var account: Account? = null

        private fun idToken(a: Account): String {
            val header = buildJsonObject { put("alg", "none"); put("typ", "JWT") }
            val payload = buildJsonObject {
                put("iss", "https://accounts.google.com"); put("sub", a.sub); put("email", a.email)
                put("email_verified", a.emailVerified); put("name", a.name); put("picture", a.picture)
            }
            val b64 = Base64.getUrlEncoder().withoutPadding()
            return b64.encodeToString(header.toString().toByteArray()) + "." + b64.encodeToString(payload.toString().toByteArray()) + "."
        }
    }
}
