/*
 * Stand-in for com.as.client.common.CalcoloCFI of the SADAS client library, which cannot be had.
 * It hands the computation of the fiscal code on to it.kamaladafrica:codice-fiscale, whose own list
 * of comuni finds the birthplace by name.
 */
package com.as.client.common;

import it.kamaladafrica.codicefiscale.CodiceFiscale;
import it.kamaladafrica.codicefiscale.Person;
import it.kamaladafrica.codicefiscale.city.CityProvider;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

public class CalcoloCFI {

    private static final CityProvider COMUNI = CityProvider.ofDefault();
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    /**
     * Returns the 16-character fiscal code.
     *
     * @param dataNascita the birth date as yyyyMMdd
     * @param sesso M or F
     * @throws IllegalArgumentException when the code cannot be computed, e.g. an unknown comune or
     * a bad date
     */
    public static String calcoloCodiceFiscale(String cognome, String nome, String dataNascita, String sesso, String comuneNascita) {
        LocalDate data;
        try {
            data = LocalDate.parse(dataNascita, DATA);
        } catch (DateTimeParseException ex) {
            throw new IllegalArgumentException("Data di nascita non valida. <dataNascita = " + dataNascita + ">", ex);
        }
        if (!"M".equals(sesso) && !"F".equals(sesso)) {
            throw new IllegalArgumentException("Sesso non valido. <sesso = " + sesso + ">");
        }
        Person persona = Person.builder()
                .lastname(cognome)
                .firstname(nome)
                .birthDate(data)
                .isFemale(sesso.equals("F"))
                .city(COMUNI.findByName(comuneNascita))
                .build();
        return CodiceFiscale.of(persona).getValue();
    }
}
