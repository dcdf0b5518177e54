package standin;

/** Stand-in server: the home tab's ads. */
public class Home {
    static void install() {
        Router.add("ad/show", call -> Router.answer(200, "成功", Store.list("ads")));
    }
}
