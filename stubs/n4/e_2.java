// Stand-in for the game-services task success listener (not available here): c is called with
// the task's result.
package n4;

public interface e_2<T> {
    void c(T result);
}
