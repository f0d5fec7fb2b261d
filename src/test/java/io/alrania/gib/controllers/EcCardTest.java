package io.alrania.gib.controllers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The EC P-384 stand-in card (bash stubs/card.sh ec). */
class EcCardTest {

    @Test
    void signsWithEcdsaSha384() throws Exception {
        assertTrue(SmartCardManagerTest.signs("GIB-EC", "SHA384withECDSA"));
    }
}
