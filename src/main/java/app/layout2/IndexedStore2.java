package app.layout2;

interface IndexedStore2 {

    void put(int id, Object stored);

    Object get(int id);

    Object peek(int id);

    Object fetch(int id);
}
