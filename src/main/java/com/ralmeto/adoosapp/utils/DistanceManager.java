package com.ralmeto.adoosapp.utils;

import android.content.Context;
import android.util.Log;

/**
 * Clase para gestionar la distancia.
 */

public class DistanceManager {

    // Tag de metricSystem para las shared preferences.
    public static final String METRIC_SYSTEM = "MetricSystem";

    // enum de los distintos sistemas métricos.
    public static final int KM = 0;
    public static final int MILES = 1;

    // Tipo del sistema métrico actualmente configurado
    private static int actualMetricSystem = KM; // Se configura en Kilometros como sistema métrico por defecto.

    // Constructor
    public DistanceManager() {}

    // Configura el sistema métrico actual.
    public static void setMetricSystem(int metricSystem) {
        // Only KM or MILES is ever stored. Any other value is coerced to KM, so actualMetricSystem
        // always holds one of the two.
        switch (metricSystem) {
            case KM:
                actualMetricSystem = KM;
                break;

            case MILES:
                actualMetricSystem = MILES;
                break;

            default:
                actualMetricSystem = KM; // Se configura por defecto en Kilometros.
                Log.e("DistanceManager", "El tipo de sistema metrico indicado no esta configurado. Por defecto, se setea en kilometros.");
        }
    }


    // Obtiene el tipo del sistema métrico actual.
    public static int getMetricSystem() {
        return actualMetricSystem;
    }


    /**
     * Devuelve el "Tag" del sistema metrico actualmente configurado, que puede ser "Km", o "mi".
     * @return String si el sistema configurado es KM: "Km"
     *                 si el sistema configurado es MILES: "mi"
     * @param context no se utiliza
     */
    public static String getMetricSystemTag(Context context) {
        String metricSystemTag;

        // The default branch is never reached, because setMetricSystem only ever stores KM or
        // MILES.
        switch (actualMetricSystem) {
            case KM:
                metricSystemTag = "Km";
                break;

            case MILES:
                metricSystemTag = "mi";
                break;

            default:
                metricSystemTag = "Km";
        }

        return metricSystemTag;
    }


    /**
     * Convierte la distancia desde el sistema métrico indicado al actualmente configurado, dentro del DistanceManager.
     * @param distance La distancia original en entero largo, con el sistema métrico con el que fue proporcionada.
     * @param fromActualMetricSystem El tipo de sistema métrico desde el que se quiere convertir a la distancia actualmente configurada en DistanceManager. Ha de ser un valor de DistanceManager.
     * @return La distancia en el sistema métrico actualmente configurado.
     */
    public static long getConvertedDistance(long distance, int fromActualMetricSystem) {
        // Input already in the configured system is returned unchanged, and only a mismatch is
        // converted. An unknown source system is treated as kilometres.
        long finalDistance = distance;

        switch (fromActualMetricSystem) {
            case KM:
                // se convierte la distancia a lo configurado actualmente, si el sistema métrico actual difiere del indicado al que se quiere convertir.
                if (actualMetricSystem != KM) {
                    finalDistance = UnitConverter.kmToMiles(distance);
                }
                break;
            case MILES:
                if (actualMetricSystem != MILES) {
                    finalDistance = UnitConverter.milesToKm(distance);
                }
                break;
            default:
                Log.e("DistanceManager", "El sistema metrico desde el que se quiere convertir la distancia no esta configurado. Se considera que se quiere convertir kilometros a millas, por defecto.");

                // Control para que sólo se conviertan los kilometros a millas, si se esta configurado en millas.
                if (actualMetricSystem != KM) {
                    finalDistance = UnitConverter.kmToMiles(distance);
                }
                break;
        }
        return finalDistance;
    }

}
