/*
 * Supplies BlockCanary with the fixed qualifier catch_doll; all other settings keep the
 * BlockCanaryContext defaults.
 */
package com.melvenix.app

import com.github.moduth.blockcanary.BlockCanaryContext

/**
 * Configuration for BlockCanary.
 */
class AppBlockCanaryContext : BlockCanaryContext() {
    override fun provideQualifier(): String {
        return "catch_doll";
    }


}
