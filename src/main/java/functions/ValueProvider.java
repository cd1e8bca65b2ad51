package functions;

public interface ValueProvider {
    Object invoke();
}
