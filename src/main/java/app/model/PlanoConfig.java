package app.model;

import java.util.ArrayList;

/**
 * The online reading plan lists (Remote Config JSON, read with Gson): plan codes, highlighted
 * codes, day counts and categories, or their titles, descriptions and category names.
 */
public class PlanoConfig {

    private ArrayList<String> string_cod;
    private ArrayList<String> destaque;
    private ArrayList<Integer> date_cod;
    private ArrayList<String> cat_list;
    private ArrayList<String> cat_cod;
    private ArrayList<String> string_titulo;
    private ArrayList<String> string_descricao;
    private ArrayList<String> string_cat;

    public ArrayList<String> getString_cod() {
        return string_cod;
    }

    public ArrayList<String> getDestaque() {
        return destaque;
    }

    public ArrayList<Integer> getDate_cod() {
        return date_cod;
    }

    public ArrayList<String> getCat_list() {
        return cat_list;
    }

    public ArrayList<String> getCat_cod() {
        return cat_cod;
    }

    public ArrayList<String> getString_titulo() {
        return string_titulo;
    }

    public ArrayList<String> getString_descricao() {
        return string_descricao;
    }

    public ArrayList<String> getString_cat() {
        return string_cat;
    }
}
