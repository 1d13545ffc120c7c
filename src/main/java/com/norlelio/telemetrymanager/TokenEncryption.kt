package com.norlelio.telemetrymanager

import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Utility class for encrypting tokens.
 * 
 * This implements hybrid encryption:
 * 1. Generates a random AES-256 key
 * 2. Encrypts the token with AES
 * 3. Encrypts the AES key with RSA public key (OAEP padding)
 * 4. Returns the encrypted token, encrypted key, and IV
 */
internal object TokenEncryption {
    private const val TAG = "TokenEncryption"
    
    /**
     * Encrypts the user token using the internal public key.
     * 
     * @param userToken The user token to encrypt
     * @return A string containing the encrypted token data (format: encryptedToken---encryptedKey---iv in hex)
     */
    fun encryptTokenWithBuildConfigKey(userToken: String): String {
        if (InternalConfig.TOKEN_ENCRYPTION_PUBLIC_KEY.isBlank()) {
            throw IllegalStateException("TOKEN_ENCRYPTION_PUBLIC_KEY is not configured in InternalConfig")
        }
        
        return try {
            val publicKeyBytes = Base64.decode(InternalConfig.TOKEN_ENCRYPTION_PUBLIC_KEY, Base64.DEFAULT)
            Log.d(TAG, "Public key decoded successfully, length: ${publicKeyBytes.size} bytes")
            encryptToken(userToken, publicKeyBytes)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Failed to decode Base64 public key: ${e.message}")
            throw IllegalStateException("Invalid Base64 encoding for TOKEN_ENCRYPTION_PUBLIC_KEY", e)
        }
    }
    
    /**
     * Encrypts a token using the provided public key bytes.
     * Uses X.509 SubjectPublicKeyInfo format (DER-encoded).
     * 
     * @param userToken The user token to encrypt
     * @param publicKeyBytes X.509 DER-encoded public key bytes
     * @return Encrypted token data string
     */
    fun encryptToken(userToken: String, publicKeyBytes: ByteArray): String {
        // Generate random AES key (256 bits = 32 bytes)
        val keyGenerator = KeyGenerator.getInstance("AES")
        keyGenerator.init(256)
        val aesKey = keyGenerator.generateKey()
        val aesKeyBytes = aesKey.encoded
        
        // Generate random IV (16 bytes for AES/CBC)
        val iv = ByteArray(16)
        // Each call draws a fresh IV, so encrypting the same token twice gives different output.
        SecureRandom().nextBytes(iv)
        val ivSpec = IvParameterSpec(iv)
        
        // Encrypt the user token with AES/CBC
        val aesCipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        aesCipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKeyBytes, 0, aesKeyBytes.size, "AES"), ivSpec)
        // PKCS5 padding always adds 1 to 16 bytes, so the ciphertext is a whole number of 16-byte
        // blocks. A 20-byte token gives 32 bytes, a 16-byte token gives 32, and an empty token
        // gives 16.
        val encryptedToken = aesCipher.doFinal(userToken.toByteArray(Charsets.UTF_8))
        
        // Reconstruct the public key from the X.509 DER-encoded bytes
        val publicKey = reconstructPublicKey(publicKeyBytes)
        
        // Encrypt the AES key with RSA public key (OAEP padding)
        val rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")
        rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey)
        // OAEP output is as long as the RSA modulus. With SHA-256 it accepts at most modulus bytes
        // minus 66, which a 32-byte AES key stays well under.
        val encryptedKey = rsaCipher.doFinal(aesKeyBytes)
        
        // Return as: encryptedToken---encryptedKey---iv (in hex)
        val encryptedTokenHex = encryptedToken.joinToString("") { "%02x".format(it) }
        val encryptedKeyHex = encryptedKey.joinToString("") { "%02x".format(it) }
        val ivHex = iv.joinToString("") { "%02x".format(it) }
        
        // Hex output only uses 0-9 and a-f, so "---" never appears inside a field, and splitting
        // on it gives exactly token, key, IV in that order. The IV part is always 32 hex
        // characters (16 bytes).
        return "$encryptedTokenHex---$encryptedKeyHex---$ivHex"
    }
    
    /**
     * Reconstructs a RSA PublicKey from X.509 SubjectPublicKeyInfo bytes.
     */
    private fun reconstructPublicKey(publicKeyBytes: ByteArray): PublicKey {
        return try {
            // Use standard X509EncodedKeySpec for SubjectPublicKeyInfo format
            val keySpec = X509EncodedKeySpec(publicKeyBytes)
            val keyFactory = KeyFactory.getInstance("RSA")
            val publicKey = keyFactory.generatePublic(keySpec)
            Log.d(TAG, "Public key reconstructed successfully: ${publicKey.algorithm}, format: ${publicKey.format}")
            publicKey
        } catch (e: Exception) {
            Log.e(TAG, "Failed to reconstruct public key. Bytes length: ${publicKeyBytes.size}, First 20 bytes hex: ${publicKeyBytes.take(20).joinToString("") { "%02x".format(it) }}")
            Log.e(TAG, "Exception: ${e.javaClass.simpleName}: ${e.message}")
            // The original exception is rethrown unchanged, so callers see its real type.
            throw e
        }
    }
    
    /**
     * Masks a token for logging purposes (shows only first 8 and last 4 characters).
     * 
     * @param token The token to mask
     * @return Masked token string
     */
    fun maskToken(token: String): String {
        // At 12 or fewer characters, the first 8 and last 4 would cover the whole token.
        if (token.length <= 12) {
            return "***MASKED***"
        }
        
        return if (token.startsWith("Bearer ", ignoreCase = true)) {
            // 7 is the length of "Bearer ". The prefix matches in any case, but the output always
            // writes "Bearer".
            val tokenValue = token.substring(7)
            if (tokenValue.length <= 12) {
                "Bearer ***MASKED***"
            } else {
                "Bearer ${tokenValue.take(8)}...${tokenValue.takeLast(4)}"
            }
        } else {
            "${token.take(8)}...${token.takeLast(4)}"
        }
    }
}
