package com.taltato.thirdparty;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static int letter_0 = 2131492900;
        public static int letter_0_tall = 2131492901;
        public static int letter_1 = 2131492902;
        public static int letter_1_tall = 2131492903;
        public static int letter_2 = 2131492904;
        public static int letter_2_tall = 2131492905;
        public static int letter_3 = 2131492906;
        public static int letter_3_tall = 2131492907;
        public static int letter_4 = 2131492908;
        public static int letter_4_tall = 2131492909;
        public static int letter_5 = 2131492910;
        public static int letter_5_tall = 2131492911;
        public static int letter_6 = 2131492912;
        public static int letter_6_tall = 2131492913;
        public static int letter_7 = 2131492914;
        public static int letter_7_tall = 2131492915;
        public static int letter_8 = 2131492916;
        public static int letter_8_tall = 2131492917;
        public static int letter_9 = 2131492918;
        public static int letter_9_tall = 2131492919;
        public static int letter_a = 2131492920;
        public static int letter_a_lowcase = 2131492921;
        public static int letter_b = 2131492922;
        public static int letter_c = 2131492923;
        public static int letter_colon = 2131492924;
        public static int letter_d = 2131492925;
        public static int letter_dash = 2131492926;
        public static int letter_deg = 2131492927;
        public static int letter_dot = 2131492928;
        public static int letter_e = 2131492929;
        public static int letter_exclamation = 2131492930;
        public static int letter_f = 2131492931;
        public static int letter_f_lowcase = 2131492932;
        public static int letter_g = 2131492933;
        public static int letter_h = 2131492934;
        public static int letter_i = 2131492935;
        public static int letter_j = 2131492936;
        public static int letter_k = 2131492937;
        public static int letter_l = 2131492938;
        public static int letter_m = 2131492939;
        public static int letter_m_lowcase = 2131492940;
        public static int letter_n = 2131492941;
        public static int letter_n_lowcase = 2131492942;
        public static int letter_o = 2131492943;
        public static int letter_o_lowcase = 2131492944;
        public static int letter_p = 2131492945;
        public static int letter_p_lowcase = 2131492946;
        public static int letter_percent = 2131492947;
        public static int letter_plus = 2131492948;
        public static int letter_q = 2131492949;
        public static int letter_r = 2131492950;
        public static int letter_s = 2131492951;
        public static int letter_space = 2131492952;
        public static int letter_t = 2131492953;
        public static int letter_u = 2131492954;
        public static int letter_underscore = 2131492955;
        public static int letter_v = 2131492956;
        public static int letter_w = 2131492957;
        public static int letter_x = 2131492958;
        public static int letter_y = 2131492959;
        public static int letter_z = 2131492960;
    }
}
