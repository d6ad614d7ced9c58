/*
 * Lists the variations in ascending ordinal order and holds one process-wide current value, which
 * starts at UNLICENSED. The value can be set directly, lowered only through downgradeTo, or
 * derived from an int whose bits 12 to 15 choose the type.
 */
package com.prinodex.share;

    public enum Variation {
        UNLICENSED, REMOTE, BASIC, ENHANCED, ENHANCED_PLUS, PRO;

        public String getName() {
                return toString();
        }

        public boolean isSelected() {
                return getVariation() == this;
        }

        private static Variation variation = UNLICENSED;

        public static Variation getVariation() {
                return variation;
        }

        public static void setVariation( Variation variation ) {
                Variation.variation = variation;
        }

        /**
         * Never raises: from PRO, downgradeTo(BASIC) sets BASIC; from REMOTE it changes nothing.
         */
        public static void downgradeTo( Variation variation ) {
                if ( variation.ordinal() < getVariation().ordinal() )
                        setVariation( variation );
        }

        /**
         * 0x9020 has type 0x9000 and bit 32 set, so it gives ENHANCED_PLUS; 0x9000 gives ENHANCED;
         * a type such as 0x2000 gives UNLICENSED.
         */
        public static void setVariation( int bits ) {
                if ( testTypeBits( bits, 0xD000 ) )
                        variation = PRO;
                else if ( testTypeBits( bits, 0x5000 ) )
                        variation = BASIC;
                else if ( testTypeBits( bits, 0x9000 ) )
                        if ( testFlagBit( bits, 32 ) )
                                variation = ENHANCED_PLUS;
                        else
                                variation = ENHANCED;
                else if ( testTypeBits( bits, 0x1000 ) )
                        variation = REMOTE;
                else
                        variation = UNLICENSED;
        }

        private static boolean testTypeBits( int bits, long bitsUnderTest ) {
                long type = bits & 0xF000;
                return type == bitsUnderTest;
        }

        private static boolean testFlagBit( int bits, long bitsUnderTest ) {
                return (bits & bitsUnderTest) != 0;
        }
    }
