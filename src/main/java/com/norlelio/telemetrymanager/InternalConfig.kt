package com.norlelio.telemetrymanager

/**
 * Internal configuration for the Telemetry Manager Module.
 */
object InternalConfig {
    /**
     * HyperDX API key for telemetry.
     */
    internal const val HYPERDX_API_KEY = "YOUR_HYPERDX_API_KEY"
    
    /**
     * HyperDX endpoint URL.
     */
    internal const val HYPERDX_ENDPOINT = "https://in-otel.hyperdx.io"
    
    /**
     * Public key for encrypting the user token.
     * Base64-encoded X.509 (DER) public key.
     */
    internal const val TOKEN_ENCRYPTION_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxe6T/09EPtxP8GskJqv1SxHj6Ty0DJ6JRIHMHMs8fTNqZkPRHi3t09JjqmEhs5+UCcNtWeOd4+9RU4GabATD8+3SrmtHqnioozSDGRVKCQG+7MEaHJ4RejCMlaGmT3p8ywDH2lzPJGvnEpcg2FQpUXEBQjy9vOW0wO0yVzuRC+VacgyTKtNQsno6SvJBkKVHI9JJm23oS0qWPaqhwB7DNXuKKUDRZ8vA+8t8n15kmhB/DJbr2s6Wyru+gBgnobyWjTILssC88s4aHtkMpHUkgE35QpzdUlUuDivn6tc88wh3Cpu+zGq8NlgTktf7nLRoPxUNK2K1oPIEswd3wLliTwIDAQAB" // Base64 encoded public key for token encryption
}
