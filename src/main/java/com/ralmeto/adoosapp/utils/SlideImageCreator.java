/*
 * Five static methods each return a fixed string literal. They take no input and the class has no
 * fields, so every call gives the same value and nothing can change the strings at run time.
 */
package com.ralmeto.adoosapp.utils;

public class SlideImageCreator {

    public static String firstSlide() {
        return "TUlJQklqQU5CZ2txaGtpRzl3MEJBUUVGQUFPQ0FROEFNSUlCQ2dLQ0FRRUF2eTVveEZzZTFJdHI1K1FtY2ozR2o2ek1GNU9OMDJhaUplUkhiSytkemJaS3BR";
    }

    public static String secondSlide() {
        return "eVQ0TGRWWXROeVpXaUdTb1RnTkU1U1lUazR0V1NwNDB2aDVYY0lreEdEaTkxL0tPcjhJWkdTcDE3YUxPQ3E3c1ZnTWlZYUl3d00wcWFZYUt3UmZOUWpWY0dS";
    }

    public static String thirdSlide() {
        return "UXppTVp0Qjc4VDNkOFNINGxhRFNjZE8wdFFJREFRQUI=";
    }

    public static String fourSlide() {
        return "bnkxNHA2QVprbUJnOXV4MUdHQ2ZMOTRuN3U3aEF6VUdRaW55SzRDdFU4MUNNVDdWOVk0SWYvZkVXMWVYVXBRUnZlcGFuTnJVRjU5T0RZaFY3UkpzNDNsK2NP";
    }

    public static String fiveSlide() {
        return "UEROcjI0N0dZTGJCbjQ2RDliVHhYWUxRUmtDbzNzU0dGZW4zTzd3eVVJbTMyV1F2ME85Vm51QUNpNENIODJDV1lsOUxja3hOejNDMTFuU3VrMUxydUt0TG4x";
    }
}
