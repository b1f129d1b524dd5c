/*
 * Builds a fixed in-memory list of four sample posts, each a Post created with an id string and
 * filled with a string map of fields. Every map uses the same six keys: Title, Description, User,
 * Price, PhotoKey and PhotoNumber. Prices and photo counts are stored as decimal strings, not
 * numbers. The list is built once, in the constructor, and getPostList returns that same list
 * instance, holding posts 1 to 4 in that order.
 */
package com.ralmeto.adoosapp.utils;

import android.util.Log;

import com.ralmeto.adoosapp.models.Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestPosts {

    private List<Post> postList;

    public TestPosts() {
        loadPostList();
    }

    private void loadPostList(){

        // Each TestPosts instance builds and owns its own list; nothing is shared between
        // instances.
        postList = new ArrayList<>();

        HashMap<String, String> data1 = new HashMap<String, String>();
        Post post1 = new Post("1");
        data1.put("Title", "Apple MacBook Core 2 Duo 2.4 GHz");
        // Unicode escapes keep the source ASCII; the compiler turns them into the accented
        // characters in the stored string.
        data1.put("Description", "El MacBook ha sido disenado para tu estilo de vida n\u00f3mada: " +
                "incorpora procesadores Core 2 Duo de Intel y discos duros m\u00e1s grandes en todos" +
                " los modelos. Tambi\u00e9n incluye un mont\u00f3n de prestaciones innovadoras, como" +
                " la c\u00e1mara iSight integrada para celebrar videoconferencias en cualquier parte" +
                ", iLife '08, Front Row, una pantalla panor\u00e1mica brillante de 13 pulgadas " +
                "e incluso la posibilidad de utilizar un doble monitor.");
        data1.put("User", "user1");
        data1.put("Price", "330");
        data1.put("PhotoKey", "3180e7c79085744c81bd75592760c14f");
        // PhotoKey and PhotoNumber are kept as strings like every other field; any number parsing
        // is left to whoever reads the map.
        data1.put("PhotoNumber", "3");
        post1.setPostData(data1);

        // Only the first post's map is logged, under the testPost tag.
        Log.d("testPost", data1.toString());

        HashMap<String, String> data2 = new HashMap<String, String>();
        Post post2 = new Post("2");
        data2.put("Title", "PCS COMPLETOS,VARIAS MARCAS Y CONFIGURACIONES");
        data2.put("Description", "EQUIPOS COMPLETOS EN VARIAS MARCAS:\n\nDELL,HP,LENOVO EN TORRE" +
                " Y SOBREMESA EN VARIAS CONFIGURACIONES, PENTIUN, CELERON,ATHLON,CEPROM, 1 GB RAM" +
                " DDR2, 40 GB DISCO DURO,LECTOR CD, WINDOWS XP ORIGINAL, PANTALLA TFT 15 PLG , " +
                "( GRADO B) DE REGALO , TECLADO Y RATON.\n\nMAS INFORMACION EN WWW.TIENDA-DEMO.EXAMPLE");
        data2.put("User", "user2");
        data2.put("Price", "330");
        data2.put("PhotoKey", "e4a4d966985065029f40712918fb4229");
        data2.put("PhotoNumber", "1");
        post2.setPostData(data2);

        HashMap<String, String> data3 = new HashMap<String, String>();
        Post post3 = new Post("3");
        data3.put("Title", "ORDENADOR AMD ATHLON A 1300");
        data3.put("Description", "VENDO ORDENADOR AMD ATHLON A 1300 MEMORIA RAM DE 256, 80 GB DE DISCO DURO, MONITOR SIEMENS, TECLADO GENIUS Y RATON HAMA. 100% FUNCIONAL, EN PERFECTO ESTADO, IDEAL PARA EMPEZAR CON LA INFORMATICA. PRECIO MAS GASTOS DE ENVIO SI ERES DE FUERA DE ZARAGOZA.");
        data3.put("User", "user3");
        data3.put("Price", "60");
        data3.put("PhotoKey", "0da9040df792faf54be41fc5a7ceb598");
        data3.put("PhotoNumber", "3");
        post3.setPostData(data3);

        HashMap<String, String> data4 = new HashMap<String, String>();
        Post post4 = new Post("4");
        data4.put("Title", "ORDENADOR PORTATIL HP Pavilion dv7-3010ss. NUEVO");
        data4.put("Description", "Sistema operativo instalado\nWindows\u00ae 7 Home Premium original (64 bits)");
        data4.put("User", "user4");
        data4.put("Price", "300");
        data4.put("PhotoKey", "5f57984dba5d861e415c12af77e8b3a8");
        data4.put("PhotoNumber", "7");
        post4.setPostData(data4);

        postList.add(post1);
        postList.add(post2);
        postList.add(post3);
        postList.add(post4);

    }

    /**
     * Returns the internal list itself, so a caller's changes to it show up in later calls on the
     * same instance.
     */
    public List<Post> getPostList(){
        return postList;
    }

}
